/*
 * Writes a bitmap as a JPEG at quality 90 into a crop folder in the host app's cache, naming each
 * file by the current time in milliseconds.
 */
package ad.bridge;

import android.graphics.Bitmap;

import com.lannevel.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps (crops) as JPEG files in the app cache. */
public class ImageFileSaver {
    /** Returns the written file, or null for a null bitmap or a write failure. */
    public static File save(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(BaseApplication.getHostContext().getCacheDir(), "crop");
        // Two saves in the same millisecond get the same name, and the second overwrites the
        // first.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            LogUtil.logError("ImageFileSaver", "save failed: " + e);
            return null;
        } finally {
            // The finally block runs on every path, including the early null return after a failed
            // compress, so the stream is always closed once opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
