/*
 * Null-safe string checks; isNotEmpty treats a string of spaces as not empty.
 */
package ad.bridge;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
