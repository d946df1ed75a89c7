// Replacement for the base module's JSON helper (over fastjson).
package kd.epm.epbs.common.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

public final class JSONUtils {
    private JSONUtils() {
    }

    /** The object of this JSON text, or null for empty text. */
    public static <T> T parse(String json, Class<T> type) {
        return json == null || json.trim().isEmpty() ? null : JSON.parseObject(json, type);
    }

    public static <T> List<T> parseArray(String json, Class<T> type) {
        return json == null || json.trim().isEmpty() ? null : JSON.parseArray(json, type);
    }

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }
}
