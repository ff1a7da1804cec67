/*
 * Application subclass that keeps itself in a static field as the host context and records the
 * current game through static setters. The plugin framework starts through MyApplication, and
 * activity tracking is registered after that.
 */
package com.lannevel.box;

import android.content.Context;

import com.example.TestPlugin.MyApplication;

import ad.bridge.ActivityHolder;

/**
 * The app's Application: starts the plugin framework (through MyApplication) and holds the host
 * context for code that has no Context of its own.
 */
public class BaseApplication extends MyApplication {
    private static Context hostContext;
    private static String currentGameId;
    private static int currentGameSource;

    public static Context getHostContext() {
        return hostContext;
    }

    public static void setCurrentGameId(String gameId) {
        currentGameId = gameId;
    }

    /** fromSource: where the game was clicked (1/2/3). */
    public static void setCurrentGameSource(int fromSource) {
        currentGameSource = fromSource;
    }

    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context is attached before this object is handed out as a
        // Context.
        super.attachBaseContext(base);
        // Set here so content providers and static initializers (Room) see it before onCreate.
        hostContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only activities created after this call are reported to ActivityHolder.
        registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
    }
}
