/*
 * Base for the ad rule beans: parse deserializes a JSON string with Jackson into a new instance of
 * the caller's own subclass.
 */
package com.fenvabex.ads.manager;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Description : 广告规则基类
 */
public abstract class BaseRulesBean {

    protected BaseRulesBean parse(String channelInfo) throws IOException {
        // A null or empty string gives null, which sends AdManager's getters to the defaults.
        if (!TextUtils.isEmpty(channelInfo)) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // getClass() makes the result the runtime subclass, so the caller's cast holds.
            // Unknown properties are ignored, so the shared JSON parses for every format.
            return objectMapper.readValue(channelInfo, getClass());
        } else {
            return null;
        }
    }
}
