// Replacement for the base module's serialization helpers: objects to page-cache text (base64 of Java serialization) and back, JSON text, and gzipped text unpacked.
package kd.epm.epbs.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class ObjectSerialUtil {
    private ObjectSerialUtil() {
    }

    public static String toByteSerialized(Object value) {
        return SerializationUtils.serializeToBase64(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T deSerializedBytes(String text) {
        return text == null || text.isEmpty() ? null : (T) SerializationUtils.deSerializeFromBase64(text);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /** A base64 text of gzipped text, unpacked; a text that is not such gives itself. */
    public static String uncompress(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }
}
