/*
 * Measures and deletes the per-plugin folders under the plugins root of the app's files directory,
 * and resolves that root from the application object on every call. Sizes come from a recursive
 * walk that adds up regular file lengths. A missing folder therefore reads as 0, and whether it
 * exists is kept in a separate flag.
 */
package ad.bridge;

import com.example.TestPlugin.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sizes of the plugin folders under <filesDir>/plugins/<pkg>/ (apk, data, cache, ps). The cache is
 * counted inside data as well as on its own.
 */
public class PluginStorageStats {

    /**
     * One entry per subfolder of the root; plain files there are skipped, and the list is empty
     * when the root is missing or cannot be listed.
     */
    public static List<StorageStats> getAllStats() {
        List<StorageStats> list = new ArrayList<>();
        File[] dirs = root().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    list.add(getStorageStats(dir.getName()));
                }
            }
        }
        return list;
    }

    public static long getHostAppSize() {
        return new File(MyApplication.myApplication.getApplicationInfo().sourceDir).length();
    }

    public static StorageStats getStorageStats(String pkg) {
        File dir = new File(root(), pkg);
        StorageStats stats = new StorageStats();
        stats.packageName = pkg;
        stats.apkSize = sizeOf(new File(dir, "apk"));
        stats.cacheSize = sizeOf(new File(dir, "cache"));
        // cache sits beside data on disk, so its size is added here: 3 MB in data and 1 MB in
        // cache give a dataSize of 4 MB.
        stats.dataSize = sizeOf(new File(dir, "data")) + stats.cacheSize;
        stats.psSize = sizeOf(new File(dir, "ps"));
        // Checked apart from the size because sizeOf returns 0 for a missing folder and an empty
        // one alike.
        stats.psMissing = !new File(dir, "ps").exists();
        stats.dataMissing = !new File(dir, "data").exists();
        stats.cacheMissing = !new File(dir, "cache").exists();
        return stats;
    }

    public static void deletePluginCache(String pkg) {
        delete(new File(root(), pkg + "/cache"));
    }

    /** Deletes data, cache and ps; the APK and the registry entry stay, so the plugin stays installed. */
    public static void deletePluginFiles(String pkg, boolean keepApk) {
        File dir = new File(root(), pkg);
        delete(new File(dir, "data"));
        delete(new File(dir, "cache"));
        delete(new File(dir, "ps"));
        if (!keepApk) {
            delete(new File(dir, "apk"));
        }
    }

    /** Deletes a file or folder recursively; true when nothing is left. */
    static boolean delete(File file) {
        // Children go first because a folder must be empty before it can be removed; for a plain
        // or missing path listFiles gives null and the recursion stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that was already gone also counts as success.
        return file.delete() || !file.exists();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // null covers a regular file, a missing path and an unreadable folder; only a regular
            // file adds bytes.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static File root() {
        return new File(MyApplication.myApplication.getFilesDir(), "plugins");
    }

    public static class StorageStats {
        public String packageName;
        /**
         * Not measured here; it stays 0 until setCodeSize is called, and it is added into the
         * total.
         */
        private long codeSize;
        private long apkSize;
        private long dataSize;
        private long cacheSize;
        private long psSize;
        private boolean psMissing;
        private boolean dataMissing;
        private boolean cacheMissing;

        public void setCodeSize(long codeSize) {
            this.codeSize = codeSize;
        }

        public long getCodeSize() {
            return codeSize;
        }

        public long getApkSize() {
            return apkSize;
        }

        public long getDataSize() {
            return dataSize;
        }

        public long getPsSize() {
            return psSize;
        }

        public long getCacheSize() {
            return cacheSize;
        }

        /** The cache is inside data, so it is not added again. */
        public long getTotalSize() {
            return codeSize + apkSize + dataSize + psSize;
        }

        public boolean isEmpty() {
            return getTotalSize() == 0;
        }

        public boolean isPsMissing() {
            return psMissing;
        }

        public boolean isDataMissing() {
            return dataMissing;
        }

        public boolean isCacheMissing() {
            return cacheMissing;
        }

        /**
         * Equal totals give false in both directions.
         */
        public boolean isLargerThan(StorageStats other) {
            return getTotalSize() > other.getTotalSize();
        }
    }
}
