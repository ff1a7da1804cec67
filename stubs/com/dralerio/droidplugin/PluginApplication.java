/* Stands in for the DroidPlugin framework's PluginApplication (not served): hands the application to the plugin manager replacement. */
package com.dralerio.droidplugin;

import ad.bridge.PluginManager;

import android.app.Application;
import android.content.Context;

public class PluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PluginManager.getInstance().attachContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
