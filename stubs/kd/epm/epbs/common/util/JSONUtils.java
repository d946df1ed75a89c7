// Replacement for the base module's JSON helpers (on fastjson).
package kd.epm.epbs.common.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T parse(String json, Class<T> type) {
        return json == null || json.isEmpty() ? null : JSON.parseObject(json, type);
    }

    public static <T> List<T> parseArray(String json, Class<T> type) {
        return json == null || json.isEmpty() ? null : JSON.parseArray(json, type);
    }
}
