/*
 * Covers the host app: start-up, the manager screen with its installed, SD-card and system-app
 * tabs, launching and uninstalling plugins from the installed list, and the per-plugin permission
 * screen. It also publishes APK, PKG, install() and until(), which the installer and storage tests
 * import. install() goes through PluginManager and waits on a latch for the single status
 * callback. until() alternates main-looper idling with short sleeps, so that background work and
 * posted UI updates can both finish before assertions run.
 */
package com.example.TestPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dralerio.droidplugin.DroidPluginInstallerActivity;
import com.dralerio.droidplugin.IDroidPlugin.OPMODE;
import com.example.TestPlugin.storage.StorageActivity;
import com.ralmevo.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ad.bridge.PluginManager;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {
    /** A tiny unsigned APK: com.example.demo 1.2, label "Demo", asks INTERNET, CAMERA, READ_CONTACTS. */
    public static final String APK = "src/test/resources/plugin-demo.apk";
    /**
     * The package declared inside APK; installs place its files under files/plugins/ followed by
     * this name.
     */
    public static final String PKG = "com.example.demo";
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String INTERNET = Manifest.permission.INTERNET;

    /**
     * Up to 500 rounds of idle plus a 10 ms sleep give about five seconds; the final assert turns
     * a timeout into a test failure instead of returning quietly.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Installs through the plugin manager and returns the one status it reports. */
    public static int install(String apk, int flags) throws Exception {
        // A one-element array lets the lambda store the status, since captured locals must be
        // effectively final; the latch makes the caller wait for the callback, and the five-second
        // timeout fails the assert instead of hanging.
        int[] status = {0};
        CountDownLatch latch = new CountDownLatch(1);
        PluginManager.getInstance().installPackage(apk, (pkg, s) -> {
            status[0] = s;
            latch.countDown();
        }, flags);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return status[0];
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_plugins);
    }

    private static String row(ListView list, int position, int textId) {
        // Passing null as convertView makes the adapter inflate a fresh row for that position.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(textId)).getText().toString();
    }

    @Test
    public void appStartInitialisesPluginFramework() {
        Application app = RuntimeEnvironment.getApplication();
        // Start-up stores the Application in MyApplication.myApplication and creates a DevDebug
        // directory in the data dir; no plugins are installed yet.
        assertSame(app, MyApplication.myApplication);
        assertTrue(new File(app.getApplicationInfo().dataDir, "DevDebug").isDirectory());
        assertTrue(PluginManager.getInstance().getInstalledPackages(0).isEmpty());
        assertFalse(MyApplication.myApplication.onNativeCrash("/c", "/i", "k", PKG, PKG + ":p", PKG));
        assertFalse(MyApplication.iCoreProcess(MyApplication.getProcessName(app)));
    }

    @Test
    public void managerScreenShowsTabsAndOpensInstallerAndMenus() throws Exception {
        // The upper-case .APK file in a games subfolder still shows up in the SD-card tab, so the
        // scan looks below the storage root and matches that extension.
        File sdApk = new File(Environment.getExternalStorageDirectory(), "games/Demo.APK");
        sdApk.getParentFile().mkdirs();
        Files.copy(Paths.get(APK), sdApk.toPath());
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        // Start-up requests a permission with code 1001; after the test answers with a denial for
        // reading storage, requetPermission.block(0) returns true.
        assertEquals(1001, sa.getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(MyActivity.requetPermission.block(0));
        assertTrue(a.getTitle().toString().endsWith("release" + a.getApplicationInfo().targetSdkVersion));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals("SDCARD待安装", pager.getAdapter().getPageTitle(1));
        assertEquals(1, shadowOf(a.getApplication()).getBoundServiceConnections().size());

        // Fragments follow the tab order: 0 installed, 1 SD-card APKs, 2 system apps.
        Fragment apks = a.getSupportFragmentManager().getFragments().get(1);
        Fragment apps = a.getSupportFragmentManager().getFragments().get(2);
        assertTrue(apks instanceof ApkFragment && apps instanceof SysAppFragment);
        // Both lists fill in the background, so the test waits for the one copied APK and at least
        // one system app.
        until(() -> list(apks).getCount() == 1 && list(apps).getCount() > 0);
        assertEquals(sdApk.getAbsolutePath(), row(list(apks), 0, android.R.id.text2));
        // Tapping an APK row opens the installer with ACTION_VIEW on that file's path; tapping a
        // system-app row also passes a file URI.
        list(apks).performItemClick(null, 0, 0);
        Intent next = sa.getNextStartedActivity();
        assertEquals(DroidPluginInstallerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(sdApk.getAbsolutePath(), next.getData().getPath());
        list(apps).performItemClick(null, 0, 0);
        assertEquals("file", sa.getNextStartedActivity().getData().getScheme());

        sa.clickMenuItem(1);
        assertEquals(StorageActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        sa.clickMenuItem(2);
        assertEquals(PluginsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedTabLaunchesAndUninstallsPlugins() throws Exception {
        assertEquals(1, install(APK, 0));
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView installed = list(a.getSupportFragmentManager().getFragments().get(0));
        // The installed list loads asynchronously after setup.
        until(() -> installed.getCount() == 1);
        assertEquals("Demo", row(installed, 0, android.R.id.text1));
        // Each row shows the label in text1 and the package and version name, separated by a
        // space, in text2.
        assertEquals(PKG + " 1.2", row(installed, 0, android.R.id.text2));
        installed.performItemClick(null, 0, 0);
        Intent launch = shadowOf(a).getNextStartedActivity();
        // A tap launches the plugin's launcher activity, PKG + ".MainActivity", with
        // CATEGORY_LAUNCHER set.
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals(1, install("stubs/standin/files/game1002.apk", 0)); // declares no launcher activity
        // A long click on row 0 uninstalls Demo with no confirmation; the list reloads to the
        // remaining game and the plugin's files directory is deleted.
        installed.getOnItemLongClickListener().onItemLongClick(installed, null, 0, 0);
        until(() -> installed.getCount() == 1 && row(installed, 0, android.R.id.text2).startsWith("com.example.game.blocks"));
        assertFalse(new File(a.getFilesDir(), "plugins/" + PKG).exists());
        installed.performItemClick(null, 0, 0);
        // The remaining game declares no launcher activity, so a tap only shows a toast.
        assertEquals("此应用没有可启动的界面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionScreenListsSortsAndStoresModes() throws Exception {
        // The host itself holds INTERNET, so that plugin permission starts out allowed and sorts
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET);
        assertEquals(1, install(APK, 0));
        PluginsActivity plugins = Robolectric.buildActivity(PluginsActivity.class).setup().get();
        ListView pl = (ListView) plugins.findViewById(R.id.lv_plugins);
        until(() -> pl.getCount() == 1);
        pl.performItemClick(null, 0, 0);
        Intent intent = shadowOf(plugins).getNextStartedActivity();
        // The plugins screen names the chosen plugin to the permission screen through a package:
        // data URI.
        assertEquals("package:" + PKG, intent.getDataString());

        PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        assertEquals("权限管理1:" + PKG, p.getTitle().toString());
        ListView list = (ListView) p.findViewById(R.id.permissionsList);
        // The three permissions come from the plugin's manifest and load in the background.
        until(() -> list.getCount() == 3);
        // allowed first, then by name
        assertEquals(INTERNET, row(list, 0, R.id.tv));
        assertEquals(CAMERA, row(list, 1, R.id.tv));
        // CAMERA has no stored mode yet, so its row shows MODE_DEFAULT.
        assertEquals("MODE_DEFAULT", row(list, 1, R.id.tv1));

        View camera = list.getAdapter().getView(1, null, list);
        ((Switch) camera.findViewById(R.id.aSwitch)).setChecked(true);
        // Turning a switch on stores MODE_ALLOWED and updates the row text; turning INTERNET off
        // stores MODE_IGNORED in PluginManager.
        assertEquals("MODE_ALLOWED", ((TextView) camera.findViewById(R.id.tv1)).getText().toString());
        View internet = list.getAdapter().getView(0, null, list);
        ((Switch) internet.findViewById(R.id.aSwitch)).setChecked(false);
        assertEquals(OPMODE.MODE_IGNORED, PluginManager.getInstance().getPermissionMode(PKG, INTERNET));
        PermissionsActivity.PermissionItem item = new PermissionsActivity.PermissionItem(PKG, CAMERA, OPMODE.MODE_ALLOWED);
        // Asking to allow a permission whose item is already MODE_ALLOWED changes nothing and only
        // shows a toast naming that permission.
        p.onCheckedChanged(p, new Switch(p), new TextView(p), item, true);
        assertEquals("不需要设置" + CAMERA, ShadowToast.getTextOfLatestToast());

        // allowed, then ignored, then the rest
        PermissionsActivity again = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.permissionsList);
        until(() -> list2.getCount() == 3);
        // A fresh screen reads the stored modes back: CAMERA, switched on, now leads; INTERNET,
        // switched off, comes next; READ_CONTACTS was never changed.
        assertEquals(CAMERA, row(list2, 0, R.id.tv));
        assertEquals(INTERNET, row(list2, 1, R.id.tv));
        assertEquals(Manifest.permission.READ_CONTACTS, row(list2, 2, R.id.tv));

        // Without a package: intent, the permission screen finishes at once.
        assertTrue(Robolectric.buildActivity(PermissionsActivity.class).setup().get().isFinishing());
    }
}
