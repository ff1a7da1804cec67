/*
 * Wraps one shared Gson for object-to-JSON and JSON-to-object. fromJson logs and returns null
 * instead of throwing.
 */
package com.melneza.retrofithttp;

import ad.bridge.LogUtil;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * Gson instances are thread-safe, so one is shared.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** The object read from json; null for empty or unreadable text. */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Taking a Type allows generic targets such as a List of some class.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.logTagged("GsonUtils", "fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
