/*
 * Maps JSON text onto bean classes with one shared Jackson mapper.
 */
package com.fenvabex.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON to bean, with Jackson.
 */
public final class JacksonUtils {
    /**
     * Fields the bean lacks are skipped instead of failing the parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Malformed JSON throws an IOException back to the caller.
     */
    public static <T> T stringAsBean(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
