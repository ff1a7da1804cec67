/*
 * Exercises ApkContentProvider both as a small table of package names with times and as the call
 * endpoint for plugin activity and crash reports. The second test installs the APK from
 * PluginHostTest, keeps the ApplicationInfo that PluginManager returns, and treats a change of
 * that reference as the plugin having been stopped. State set through call, such as
 * pauseExpireTime and the resumed process, is static and is read without the provider instance.
 */
package com.lannevel.box.contentprovider;

import static com.example.TestPlugin.PluginHostTest.APK;
import static com.example.TestPlugin.PluginHostTest.PKG;
import static com.example.TestPlugin.PluginHostTest.install;
import static com.example.TestPlugin.PluginHostTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.bridge.PluginManager;

@RunWith(RobolectricTestRunner.class)
public class ApkContentProviderTest {
    /**
     * setupContentProvider creates and attaches a provider; JUnit makes a new test instance, and
     * so a new provider, per test.
     */
    private final ApkContentProvider provider = Robolectric.setupContentProvider(ApkContentProvider.class);

    private static Bundle extras(String pkg, String activity, String process) {
        Bundle b = new Bundle();
        b.putString("packageName", pkg);
        b.putString("activityName", activity);
        b.putString("processName", process);
        return b;
    }

    @Test
    public void storesQueriesAndDeletesHotApks() {
        Uri uri = Uri.parse(ApkContentProvider.contentUri);
        ContentValues values = new ContentValues();
        values.put("packagename", PKG);
        values.put("time", "1700000000");
        // The returned Uri ends in the new row id, which is 1 for the first row.
        assertEquals(1, ContentUris.parseId(provider.insert(uri, values)));
        String[] args = {PKG};
        try (Cursor c = provider.query(uri, null, "packagename=?", args, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1700000000", c.getString(c.getColumnIndexOrThrow("time")));
        }
        assertEquals(1, provider.delete(uri, "packagename=?", args));
        // A Uri with another authority gets null rather than a cursor.
        assertNull(provider.query(Uri.parse("content://other/table"), null, null, null, null));
    }

    @Test
    public void crashOfResumedPluginWithinWindowStopsIt() throws Exception {
        assertEquals(1, install(APK, 0));
        PluginManager pm = PluginManager.getInstance();
        ApplicationInfo cached = pm.getApplicationInfo(PKG, 0);
        provider.call("on_plugin_activity_resumed", null, extras(PKG, "Main", PKG + ":p1"));
        // After the resumed report only process p1 counts; p2 of the same package does not.
        assertTrue(ApkContentProvider.isMainOrResumedProcess(PKG + ":p1"));
        assertFalse(ApkContentProvider.isMainOrResumedProcess(PKG + ":p2"));
        // The window set by the resumed report ends more than 9 minutes from now.
        assertTrue(ApkContentProvider.pauseExpireTime > System.currentTimeMillis() + 9 * 60 * 1000);

        // another package's crash, or one from a process never resumed, stops nothing
        provider.call("plugin_crash_report", null, extras("com.other", null, "com.other"));
        provider.call("plugin_crash_report", null, extras(PKG, null, PKG + ":p2"));
        // The sleep gives any asynchronous stop time to happen, so the assertSame below shows
        // nothing was stopped rather than not yet.
        Thread.sleep(300);
        assertSame(cached, pm.getApplicationInfo(PKG, 0));

        provider.call("plugin_crash_report", null, extras(PKG, null, PKG + ":p1"));
        // Polls because the stop happens asynchronously; a crash from the resumed process p1
        // inside the window replaces the cached ApplicationInfo.
        until(() -> cached != pm.getApplicationInfo(PKG, 0));
    }
}
