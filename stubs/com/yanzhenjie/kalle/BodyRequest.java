/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls. A request
 * whose params are sent as an application/x-www-form-urlencoded body.
 */
package com.yanzhenjie.kalle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BodyRequest {
    private final Url url;
    private final RequestMethod method;
    private final Map<String, String> params;

    private BodyRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
    }

    public static Builder newBuilder(Url url, RequestMethod method) {
        return new Builder(url, method);
    }

    public Url url() {
        return url;
    }

    public RequestMethod method() {
        return method;
    }

    public Map<String, String> params() {
        return params;
    }

    public static final class Builder {
        private final Url url;
        private final RequestMethod method;
        private final Map<String, String> params = new LinkedHashMap<>();

        private Builder(Url url, RequestMethod method) {
            this.url = url;
            this.method = method;
        }

        public Builder param(String key, String value) {
            // A key given twice keeps only its last value, unlike Kalle, whose params keep every
            // value added under a key.
            params.put(key, value);
            return this;
        }

        public BodyRequest build() {
            return new BodyRequest(this);
        }
    }
}
