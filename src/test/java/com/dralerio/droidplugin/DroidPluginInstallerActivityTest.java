/*
 * Drives DroidPluginInstallerActivity end to end: the activity is opened with a view or install
 * intent for an APK, the confirmation question is checked, OK is pressed and the test waits for
 * the result the activity sets for its caller. The status in EXTRA_INSTALL_RESULT and the result
 * code are read from the shadow activity. Files under the app's plugins directory show what a
 * successful install leaves on disk. The failure tests reuse the install and polling helpers from
 * PluginHostTest.
 */
package com.dralerio.droidplugin;

import static com.example.TestPlugin.PluginHostTest.APK;
import static com.example.TestPlugin.PluginHostTest.PKG;
import static com.example.TestPlugin.PluginHostTest.install;
import static com.example.TestPlugin.PluginHostTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.ralmevo.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class DroidPluginInstallerActivityTest {

    private static DroidPluginInstallerActivity open(String action, Uri uri) {
        return Robolectric.buildActivity(DroidPluginInstallerActivity.class, new Intent(action, uri)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms, then waits for the final status; returns the text shown. */
    private static String confirm(DroidPluginInstallerActivity a, int status) throws Exception {
        a.findViewById(R.id.droidplugin_ok_button).performClick();
        ShadowActivity sa = shadowOf(a);
        // The install finishes asynchronously, so until() keeps idling the main looper until a
        // result intent has been set.
        until(() -> sa.getResultIntent() != null);
        assertEquals(status, sa.getResultIntent().getIntExtra(Intent.EXTRA_INSTALL_RESULT, 0));
        // Status 1 goes with RESULT_OK; every other status, including the negative ones, goes with
        // RESULT_FIRST_USER.
        assertEquals(status == 1 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, sa.getResultCode());
        return text(a, R.id.droidplugin_center_text);
    }

    @Test
    public void installsFileApkThenOffersUpgrade() throws Exception {
        DroidPluginInstallerActivity a = open(Intent.ACTION_VIEW, Uri.fromFile(new File(APK)));
        assertEquals("要安装 " + PKG + " (1.2) 吗?", text(a, R.id.droidplugin_install_confirm_question));
        assertEquals("安装完成", confirm(a, 1));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/" + PKG);
        // A successful install copies the APK to apk/base.apk at full length and creates
        // plugin.properties and a ps directory beside it.
        assertEquals(new File(APK).length(), new File(dir, "apk/base.apk").length());
        assertTrue(new File(dir, "plugin.properties").isFile() && new File(dir, "ps").isDirectory());

        // Now that the package is installed, the same APK gets the update wording, here reached
        // through ACTION_INSTALL_PACKAGE.
        a = open(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(new File(APK)));
        assertEquals("要将 " + PKG + " 更新到 1.2 吗?", text(a, R.id.droidplugin_install_confirm_question));
        assertEquals("安装完成", confirm(a, 1));
    }

    @Test
    public void copiesContentUriBeforeAsking() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo.apk");
        Files.copy(Paths.get(APK), shared.toPath());
        // A FileProvider content URI gives the activity no file path, so the stream is copied
        // first; the OK button stays disabled until that is done, which the wait below checks.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ralmevo.center.fileprovider", shared);
        DroidPluginInstallerActivity a = open(Intent.ACTION_VIEW, uri);
        until(() -> a.findViewById(R.id.droidplugin_ok_button).isEnabled());
        assertEquals(PKG, text(a, R.id.droidplugin_app_name));
        assertEquals("安装完成", confirm(a, 1));
    }

    @Test
    public void mapsFailureStatuses() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File garbage = new File(dir, "garbage.apk");
        Files.write(garbage.toPath(), new byte[]{1, 2, 3});
        // Three bytes that are not an archive give -2, the first install of the real APK gives 1,
        // and repeating it with flags 0 while it is installed gives -1.
        assertEquals(-2, install(garbage.getPath(), 0));
        assertEquals(1, install(APK, 0));
        assertEquals(-1, install(APK, 0));

        // native code only for an ABI this device lacks
        File foreign = new File(dir, "foreign.apk");
        Files.copy(Paths.get(APK), foreign.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Opening the copy as a zip file system lets the test add lib/mips/libdemo.so in place;
        // the ClassLoader cast selects the Path-and-ClassLoader overload, which a bare null would
        // make ambiguous on newer JDKs.
        try (FileSystem zip = FileSystems.newFileSystem(foreign.toPath(), (ClassLoader) null)) {
            Files.write(Files.createDirectories(zip.getPath("lib/mips")).resolve("libdemo.so"), new byte[]{7});
        }
        DroidPluginInstallerActivity a = open(Intent.ACTION_VIEW, Uri.fromFile(foreign));
        // An APK with native code only under lib/mips ends with status -16 and the failure text,
        // and the launch button stays disabled.
        assertEquals("安装失败: 不支持此设备的 CPU 架构", confirm(a, -16));
        assertTrue(!a.findViewById(R.id.droidplugin_launch_button).isEnabled());
    }

    @Test
    public void badInputEndsWithFailureResult() throws Exception {
        File garbage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garbage.apk");
        Files.write(garbage.toPath(), new byte[]{1, 2, 3});
        // The statuses line up with the screens below: the unreadable file gives -115, the http
        // URI -3, and ACTION_MAIN with a valid file -115.
        int[] statuses = {-115, -3, -115};
        Activity[] screens = {
                open(Intent.ACTION_VIEW, Uri.fromFile(garbage)),
                open(Intent.ACTION_VIEW, Uri.parse("http://localhost/demo.apk")),
                open(Intent.ACTION_MAIN, Uri.fromFile(new File(APK)))};
        for (int i = 0; i < screens.length; i++) {
            // Each bad input makes the activity finish during setup, before any button is pressed,
            // with RESULT_FIRST_USER.
            assertTrue(screens[i].isFinishing());
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screens[i]).getResultCode());
            assertEquals(statuses[i], shadowOf(screens[i]).getResultIntent().getIntExtra(Intent.EXTRA_INSTALL_RESULT, 0));
        }
    }
}
