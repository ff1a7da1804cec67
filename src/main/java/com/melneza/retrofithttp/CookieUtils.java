/*
 * A static cookie store keyed by name. HttpRequest.execute reads it through cookieHeader at send
 * time, so changes apply to later requests only. All methods synchronize on the class.
 */
package com.melneza.retrofithttp;

import java.util.LinkedHashMap;
import java.util.Map;

/** Process-wide in-memory cookie jar; every request carries all its cookies, whatever the host. */
public class CookieUtils {
    /**
     * Insertion order sets the header order; re-adding a name replaces its value but keeps its
     * first position.
     */
    private static final Map<String, String> COOKIES = new LinkedHashMap<>();

    public static synchronized void addCookie(String name, String value) {
        // A null value is stored as "", so the header shows "name=".
        COOKIES.put(name, value == null ? "" : value);
    }

    public static synchronized void removeCookie(String name) {
        COOKIES.remove(name);
    }

    /** The Cookie header value ("a=1; b=2"), or null when the jar is empty. */
    static synchronized String cookieHeader() {
        if (COOKIES.isEmpty()) {
            // Retrofit omits a @Header whose value is null, so an empty jar sends no Cookie
            // header.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : COOKIES.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
