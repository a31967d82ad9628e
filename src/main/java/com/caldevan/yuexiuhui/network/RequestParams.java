/*
 * Fluent builder for request fields kept in an ArrayMap and serialised to JSON with WKJsonParser;
 * get() returns a raw type, so key and value types are not checked.
 */
package com.caldevan.yuexiuhui.network;

import android.util.ArrayMap;

import com.caldevan.yuexiuhui.utils.WKJsonParser;

import java.util.Map;

public class RequestParams<K, V> {
    
    Map<K, V> params;
    
    private RequestParams() {
        params = new ArrayMap<>();
    }
    
    private RequestParams(String json) {
        params = WKJsonParser.parseJson(json, Map.class);
    }
    
    public static RequestParams get() {
        return new RequestParams();
    }
    
    public RequestParams addParam(K k, V v) {
        // Null keys or values are skipped, so optional fields can be chained without checks.
        if (k != null && v != null) {
            params.put(k, v);
        }
        return this;
    }
    
    public Map<K, V> build() {
        return params;
    }
    
    public String buildJson() {
        return WKJsonParser.toJsonString(params);
    }
    
    public static RequestParams getByJson(String json) {
        return new RequestParams(json);
    }
}
