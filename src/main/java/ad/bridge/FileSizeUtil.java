/*
 * Formats byte counts for display, and reads the total and available bytes of the data partition
 * and of primary external storage through StatFs into VolumeStorage.
 */
package ad.bridge;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/** Byte counts as text, and the size of the internal and external storage volumes. */
public class FileSizeUtil {
    private static final String[] UNITS = {"KB", "MB", "GB"};

    public static String formatSize(long bytes) {
        // Below 1024 the exact count is shown without decimals, e.g. 1000 B.
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches GB, so 1536 bytes is
        // 1.5 KB and 5 TB shows as 5120.0 GB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }

    public static VolumeStorage getInternalVolume() {
        return volume(new StatFs(Environment.getDataDirectory().getPath()));
    }

    /** Null unless external storage is mounted. */
    public static VolumeStorage getExternalVolume() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return volume(new StatFs(Environment.getExternalStorageDirectory().getPath()));
    }

    private static VolumeStorage volume(StatFs statFs) {
        VolumeStorage volume = new VolumeStorage();
        volume.totalSize = statFs.getTotalBytes();
        // Available bytes count only the space usable by the app, which can be less than the raw
        // free space.
        volume.freeSize = statFs.getAvailableBytes();
        return volume;
    }

    public static class VolumeStorage {
        public long totalSize;
        public long freeSize;
    }
}
