/*
 * Application class for the plugin host. Before the base context is attached, it creates a debug
 * directory and a native-crash directory and initialises the plugin manager with the crash path.
 * After creation it passes the manager a bundle that names PermissionsActivity. Native crashes
 * reported through the listener are only logged, and the static helpers test for the core process
 * name or ask the plugin manager for the current one.
 */
package com.example.TestPlugin;

import ad.bridge.PluginConfigListener;
import ad.bridge.PluginManager;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.IDroidPlugin;
import com.dralerio.droidplugin.PluginApplication;

import java.io.File;

public class MyApplication extends PluginApplication implements IDroidPlugin.NativeCrashListener {
    /**
     * Set first thing in attachBaseContext, so it is non-null before any superclass setup runs.
     */
    public static MyApplication myApplication;
    private static final File nativeCrashDir = new File("/sdcard/DroidPlugin/NativeCrash/");
    public PluginConfigListener thanosConfigListener = null;//插件配置监听

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            final Bundle extras = new Bundle();
            // The key is the application-details-settings action name and the value is the
            // PermissionsActivity component, which reads a package: URI from its intent; any
            // throwable during this setup is swallowed so startup continues.
            extras.putParcelable(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    new ComponentName(getBaseContext(), PermissionsActivity.class));
            PluginManager.getInstance().initExtras(extras);
        } catch (Throwable e) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        myApplication = this;
        new File(base.getApplicationInfo().dataDir, "DevDebug").mkdirs();
        nativeCrashDir.mkdirs();
        // Runs before super.attachBaseContext and registers this instance as the native-crash
        // listener, after both directories have been created.
        PluginManager.getInstance().init(nativeCrashDir.getPath(), null, false, "demo.MyApplication", this);
        super.attachBaseContext(base);
    }


    @Override
    public boolean onNativeCrash(String path, String infoPath, String cookie, String currentPackageName, String currentProcessName,
                                 String realProcessName) {
        Log.e("Dev", String.format("OnNativeCrash:path=%s, infoPath=%s, cookie=%s, currentPackageName=%s, currentProcessName=%s, realProcessName=%s",
                path, infoPath, cookie, currentPackageName, currentProcessName, realProcessName));
        // Logs all six values and answers false.
        return false;
    }


    public static boolean iCoreProcess(String processName) {
        // Only an exact match counts, and a null name gives false.
        return TextUtils.equals(processName, "com.example.TestPlugin:core");
    }

    public static String getProcessName(Context context) {
        String name = null;
        try {
            // If the plugin manager throws, the trace is printed and null is returned.
            name = PluginManager.getInstance().currentProcessName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

}
