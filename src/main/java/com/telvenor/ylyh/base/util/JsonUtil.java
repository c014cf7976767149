/*
 * One shared Jackson mapper turns objects into JSON and back; every failure is logged and becomes
 * null, so callers check for null instead of catching exceptions.
 */
package com.telvenor.ylyh.base.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON through Jackson. Unknown properties are ignored; bad or empty input gives null.
 */
public final class JsonUtil {
    private static final String TAG = LogUtil.getTag(JsonUtil.class);
    private static final JsonUtil INSTANCE = new JsonUtil();

    /**
     * Extra fields in the input are skipped rather than failing the whole read.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "toJson: " + e);
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> cls) {
        // Empty input returns null quietly, without the log line that Jackson's end-of-input error
        // would give.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(json, cls);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * A TypeReference keeps generic type arguments, such as those of Map<String, Object>, that a
     * Class can't carry.
     */
    public <T> T fromJsonType(String json, TypeReference<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJsonType: " + e);
            return null;
        }
    }
}
