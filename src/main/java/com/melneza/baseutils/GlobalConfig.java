/*
 * A singleton that reads the device id and version name from BaseApplication.getHostContext on
 * every call, without caching. Both methods return "" rather than null when the value is
 * unavailable.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lannevel.box.BaseApplication;

/** Device id and version name of the running app. */
public class GlobalConfig {
    /**
     * Created eagerly at class load; it holds no state.
     */
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    /** ANDROID_ID, or "" when there is none. */
    public String getDeviceId() {
        Context ctx = BaseApplication.getHostContext();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getVersionName() {
        Context ctx = BaseApplication.getHostContext();
        try {
            // Reads this app's own package. NameNotFoundException falls back to "".
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
