/*
 * Reads and writes single values in named private preference files of the host context, and opens
 * the file again on each call. Writes use apply, so later reads see them at once while the disk
 * write happens in the background.
 */
package ad.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.box.BaseApplication;

/** Shared preferences by file name, on the host context. */
public class PreferenceUtils {
    private static SharedPreferences prefs(String file) {
        // Must not run before BaseApplication.attachBaseContext, which sets the host context.
        return BaseApplication.getHostContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }
}
