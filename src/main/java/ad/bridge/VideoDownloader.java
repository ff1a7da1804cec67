/*
 * Starts a video download on its own thread and allows only one at a time through a static flag.
 */
package ad.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/** Saves one video at a time into the app's movies folder. */
public final class VideoDownloader {

    private static final String TAG = "VideoDownloader";
    private static volatile boolean downloading;

    private VideoDownloader() {
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static void download(Context context, final String url) {
        // Testing and setting the flag under the class lock keeps two simultaneous calls from both
        // starting; a call made while busy is dropped, not queued.
        synchronized (VideoDownloader.class) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The file takes the URL's last path segment as its name, and goes to internal files when
        // the external folder is unavailable.
        final File file = new File(dir != null ? dir : context.getFilesDir(), Uri.parse(url).getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameInstaller.download(null, url, file);
                    LogUtil.logTagged(TAG, "saved " + file);
                } catch (Exception e) {
                    LogUtil.logTagged(TAG, "download failed: " + e);
                    // Removes whatever was written before the failure.
                    file.delete();
                } finally {
                    // Cleared in finally so that a later call can start even after a failure.
                    downloading = false;
                }
            }
        }, TAG).start();
    }
}
