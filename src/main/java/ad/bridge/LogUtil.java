/*
 * Thin wrappers over android.util.Log; String.valueOf makes a null message log as the text null.
 */
package ad.bridge;

import android.util.Log;

/** The app's log helper. */
public class LogUtil {
    public static void logTagged(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logdf(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Kept for callers whose logging is switched off: logs nothing. */
    public static void logNoop(String tag, String msg) {
    }
}
