/*
 * Thin static wrapper over one Gson instance shared by all callers.
 */
package com.caldevan.yuexiuhui.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson. Text that is not JSON of the type throws JsonParseException; empty text
 * gives null.
 */
public class WKJsonParser {

    private static final Gson gson = new Gson();

    /**
     * The Type overload serves generic targets, such as a list type built with Gson's TypeToken.
     */
    public static <T> T parseJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
