/*
 * Checks the plugin storage screens. One is a list sorted by total size under a pie chart of idle,
 * plugin and system space. The other is a detail screen that shows app, data and cache sizes and
 * can clear cache, clear data or uninstall. Sizes are set up by installing APK and writing files
 * under the plugin's folder, and volume space is faked with ShadowStatFs. Every test polls with
 * until() because the screens fill in asynchronously.
 */
package com.example.TestPlugin.storage;

import static com.example.TestPlugin.PluginHostTest.APK;
import static com.example.TestPlugin.PluginHostTest.PKG;
import static com.example.TestPlugin.PluginHostTest.install;
import static com.example.TestPlugin.PluginHostTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmevo.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ad.bridge.FileSizeUtil;
import ad.bridge.PluginListItem;
import ad.bridge.PluginManager;
import ad.bridge.PluginStorageStats;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
    /**
     * The plugin folder for PKG, holding its apk, data and cache subfolders.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/" + PKG);

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the latest AlertDialog; data erase and uninstall only proceed
     * after this confirmation.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPluginsLargestFirstUnderSplitChart() throws Exception {
        assertEquals(1, install(APK, 0));
        Files.write(new File(dir, "data/save").toPath(), new byte[4000]);
        // The data and external directories get identical stats, which the chart totals checked
        // below rely on.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        StorageActivity a = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_main);
        until(() -> list.getVisibility() == View.VISIBLE);
        // Idling two seconds runs delayed main-thread work so the chart texts are final when read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Plugin size is the APK copy plus the 4000-byte save file; the host app is listed as a
        // row of its own.
        long plugin = new File(APK).length() + 4000;
        long host = PluginStorageStats.getHostAppSize();
        // Position 0 is not a plugin entry; the two size rows start at position 1, largest first.
        PluginListItem first = (PluginListItem) list.getItemAtPosition(1);
        PluginListItem second = (PluginListItem) list.getItemAtPosition(2);
        assertEquals(plugin > host ? PKG : a.getPackageName(), first.packageName);
        assertTrue(first.stats.getTotalSize() >= second.stats.getTotalSize());
        // the same external volume counts once: 1000 blocks, 400 free
        long total = 1000L * ShadowStatFs.BLOCK_SIZE, free = 400L * ShadowStatFs.BLOCK_SIZE;
        StoragePieChart chart = (StoragePieChart) a.findViewById(R.id.spc_main);
        assertEquals(FileSizeUtil.formatSize(free), chart.getIdleText());
        // The plugin slice adds plugin and host sizes, and system space is what remains: total -
        // free - plugin - host.
        assertEquals(FileSizeUtil.formatSize(plugin + host), chart.getPluginText());
        assertEquals(FileSizeUtil.formatSize(total - free - plugin - host), chart.getSystemText());

        // The PKG row is at 1 or 2 depending on which size is larger; clicking it opens the detail
        // screen for a result, with the package in "packageName".
        list.performItemClick(null, PKG.equals(first.packageName) ? 1 : 2, 0);
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PKG, detail.getStringExtra("packageName"));
    }

    @Test
    public void detailShowsSizesAndClearsCacheDataAndUninstalls() throws Exception {
        assertEquals(1, install(APK, 0));
        Files.write(new File(dir, "data/save").toPath(), new byte[3000]);
        Files.write(new File(dir, "cache/tmp").toPath(), new byte[2048]);
        Intent intent = new Intent().putExtra("packageName", PKG);
        StorageDetailActivity a = Robolectric.buildActivity(StorageDetailActivity.class, intent).setup().get();
        until(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        long apk = new File(APK).length();
        // The total counts the APK and the data only; the 2048-byte cache is left out of it.
        assertEquals(FileSizeUtil.formatSize(apk + 3000), text(a, R.id.tv_total));
        assertEquals(FileSizeUtil.formatSize(apk), text(a, R.id.tv_app));
        // Sizes show one decimal in KB: 3000 / 1024 = 2.93 gives "2.9 KB" and 2048 / 1024 gives
        // "2.0 KB".
        assertEquals("2.9 KB", text(a, R.id.tv_data));
        assertEquals("2.0 KB", text(a, R.id.tv_cache));

        a.findViewById(R.id.btn_eraseCache).performClick();
        until(() -> "0 B".equals(text(a, R.id.tv_cache)));
        // Clearing the cache needs no confirmation, disables its button once the cache is empty
        // and sets RESULT_OK.
        assertFalse(a.findViewById(R.id.btn_eraseCache).isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        a.findViewById(R.id.btn_eraseData).performClick();
        // Erasing data waits for the dialog; it deletes the data folder but leaves the plugin
        // installed.
        confirmDialog();
        until(() -> "0 B".equals(text(a, R.id.tv_data)));
        assertFalse(new File(dir, "data").exists());
        assertTrue(PluginManager.getInstance().isInstalled(PKG));

        a.findViewById(R.id.btn_uninstall).performClick();
        confirmDialog();
        until(a::isFinishing);
        // Uninstall, also confirmed, finishes the screen and removes both the folder and the
        // manager's record.
        assertFalse(dir.exists() || PluginManager.getInstance().isInstalled(PKG));
    }

    @Test
    public void sortsManyPluginsOfEqualSizes() throws Exception {
        for (int i = 0; i < 99; i++) {
            // These plugin folders are created straight on disk, not through the manager, yet each
            // still gets a row.
            File data = new File(dir.getParentFile(), "com.example.p" + i + "/data");
            assertTrue(data.mkdirs());
            // i % 3 gives data sizes of 0, 1000 and 2000 bytes in turn, so the 99 plugins share
            // only three sizes and the sort meets many ties.
            Files.write(new File(data, "save").toPath(), new byte[1000 * (i % 3)]);
        }
        StorageActivity a = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_main);
        until(() -> list.getVisibility() == View.VISIBLE);
        // That is 101 rows: position 0, the 99 plugins and the host app.
        assertEquals(101, list.getCount());
        // Starting at 2 compares every adjacent pair from positions 1 to 100 for non-increasing
        // size.
        for (int i = 2; i < 101; i++) {
            assertTrue(((PluginListItem) list.getItemAtPosition(i - 1)).stats.getTotalSize()
                    >= ((PluginListItem) list.getItemAtPosition(i)).stats.getTotalSize());
        }
    }

    @Test
    public void chartSettersRedraw() {
        StoragePieChart chart = new StoragePieChart(RuntimeEnvironment.getApplication());
        ShadowView view = shadowOf(chart);
        // Every weight and text setter must invalidate the chart; the flag is cleared before each
        // call so one setter's redraw cannot pass for the next.
        Runnable[] setters = {() -> chart.setPluginWeight(2), () -> chart.setIdleWeight(2),
                () -> chart.setSystemText("1 GB"), () -> chart.setPluginText("2 GB"), () -> chart.setIdleText("3 GB")};
        for (int i = 0; i < setters.length; i++) {
            view.clearWasInvalidated();
            setters[i].run();
            assertTrue("setter " + i, view.wasInvalidated());
        }
    }
}
