/*
 * An immutable, ordered set of URL query parameters, filled through ClientBuilder and read back by
 * HttpUtils when it builds the request URL.
 */
package com.fenvabex.network.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request; HttpUtils sends them in the URL's query.
 */
public final class HttpRequest {
    private final Map<String, String> urlParams;

    private HttpRequest(Map<String, String> urlParams) {
        // Copying the builder's map means later addUrlParams calls on the same builder don't
        // change a request already built.
        this.urlParams = Collections.unmodifiableMap(new LinkedHashMap<>(urlParams));
    }

    Map<String, String> getUrlParams() {
        return urlParams;
    }

    public static final class ClientBuilder {
        private final Map<String, String> urlParams = new LinkedHashMap<>();

        public ClientBuilder addUrlParams(String key, String value) {
            // A repeated key replaces its earlier value but keeps its first position in the order.
            urlParams.put(key, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(urlParams);
        }
    }
}
