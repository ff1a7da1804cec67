/*
 * Takes a game from URL to running plugin. startGame launches the game directly when its package
 * is installed; otherwise it starts one worker thread per game id that downloads the APK into the
 * cache, hands it to the plugin manager to install, and launches it on success. The static maps
 * and set are shared across threads and guarded by the class lock, and downloading stops a second
 * startGame for the same id from starting a second download. Progress reaches the UI only through
 * deliver, which posts to the main thread and looks up the registered callback at that moment, so
 * a screen may register or unregister at any time.
 */
package ad.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dralerio.droidplugin.IDroidPlugin;
import com.lannevel.box.BaseApplication;
import com.melneza.retrofithttp.RetrofitHttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a game's APK, installs it as a plugin and launches it. Progress goes to the callback
 * registered for the game, on the main thread.
 */
public final class GameInstaller {

    public interface InstallCallback {
        void onProgress(int progress);

        void onSuccess();

        void onError();
    }

    private static final String TAG = "GameInstaller";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by game id, with one callback per game; a later register replaces the earlier one.
     */
    private static final Map<String, InstallCallback> callbacks = new HashMap<>();
    private static final Map<String, Boolean> hasNetFlags = new HashMap<>();
    private static final Map<String, Boolean> networkAccess = new HashMap<>();
    /**
     * Game ids with a download or install in progress; an id leaves it through finish, on failure
     * or when the installer reports a result.
     */
    private static final Set<String> downloading = new HashSet<>();

    private GameInstaller() {
    }

    public static synchronized boolean hasCallback(String gameId) {
        return callbacks.containsKey(gameId);
    }

    public static synchronized void registerCallback(String gameId, InstallCallback callback) {
        callbacks.put(gameId, callback);
    }

    public static synchronized void unregisterCallback(String gameId) {
        callbacks.remove(gameId);
    }

    public static boolean isInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // A RemoteException from the plugin manager counts as not installed, which sends
            // startGame down the download path.
            return PluginManager.getInstance().isInstalled(packageName);
        } catch (RemoteException e) {
            return false;
        }
    }

    public static synchronized void setNetworkAccess(String gameId, boolean allowed) {
        networkAccess.put(gameId, allowed);
    }

    public static void startGame(final String gameId, final String apkUrl, final String apkName, final String packageName, boolean hasNet) {
        synchronized (GameInstaller.class) {
            // Recorded before the installed check, so the flag is stored even when the game
            // launches directly.
            hasNetFlags.put(gameId, hasNet);
        }
        if (isInstalled(packageName)) {
            PluginManager.getInstance().launchPackage(BaseApplication.getHostContext(), packageName);
            return;
        }
        synchronized (GameInstaller.class) {
            // Set.add returns false for an id already present, so a repeat call while a download
            // runs returns without starting another.
            if (!downloading.add(gameId)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(new File(BaseApplication.getHostContext().getCacheDir(), "apk"), apkName);
                try {
                    download(gameId, apkUrl, apk);
                } catch (Exception e) {
                    LogUtil.logTagged(TAG, "download failed: " + e);
                    fail(gameId, apk);
                    return;
                }
                // Event 101 means the download finished, so onSuccess here signals downloaded, not
                // installed or launched.
                deliver(gameId, 101);
                install(gameId, apk);
            }
        }, "GameInstaller").start();
    }

    /** GETs url into file through the HTTP module's client; progress goes to gameId's callback when gameId is set. */
    static void download(String gameId, String url, File file) throws Exception {
        // mkdirs creates cache/apk when it is absent; its false result when the directory already
        // exists is ignored.
        file.getParentFile().mkdirs();
        Response response = RetrofitHttpManager.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new Exception("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; every percent is then 0, so
            // only one progress event fires.
            long total = body.contentLength();
            byte[] buffer = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            // try-with-resources closes both streams even when a read or write throws; the
            // exception then reaches startGame, which deletes the partial file.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    // Progress is posted only when the whole percent changes, so at most 101
                    // times: with full 8 KB reads, a 50 MB file reports about every 64 chunks.
                    if (gameId != null && percent != lastPercent) {
                        lastPercent = percent;
                        deliver(gameId, percent);
                    }
                }
            }
        }
    }

    private static void install(final String gameId, final File apk) {
        try {
            PluginManager.getInstance().installPackage(apk.getAbsolutePath(), new IDroidPlugin.InstallObserver() {
                @Override
                public void onProgress(final String packageName, int status) {
                    // On any reported status the APK is deleted and the id released before the
                    // launch or the error event.
                    apk.delete();
                    finish(gameId);
                    // Only status 1 counts as success; any other value is logged and delivered as
                    // an error.
                    if (status == 1) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to mainHandler, so the launch runs on the main thread
                                // whatever thread calls the observer.
                                PluginManager.getInstance().launchPackage(BaseApplication.getHostContext(), packageName);
                            }
                        });
                    } else {
                        LogUtil.logTagged(TAG, "install failed: " + status);
                        deliver(gameId, -1);
                    }
                }
            }, 0);
        } catch (RemoteException e) {
            fail(gameId, apk);
        }
    }

    /**
     * Deletes the partial APK, frees the id so a retry can start, then posts the error.
     */
    private static void fail(String gameId, File apk) {
        apk.delete();
        finish(gameId);
        deliver(gameId, -1);
    }

    private static synchronized void finish(String gameId) {
        downloading.remove(gameId);
    }

    /** 0-100: progress, 101: download complete, -1: error. Looked up by game id on delivery. */
    private static void deliver(final String gameId, final int event) {
        // Handler posts run in the order sent, so progress, completion and error events reach the
        // callback in sequence.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InstallCallback callback;
                synchronized (GameInstaller.class) {
                    callback = callbacks.get(gameId);
                }
                // With no callback registered when the post runs, the event is dropped, not
                // queued.
                if (callback == null) {
                    return;
                }
                // Maps event codes to methods: -1 goes to onError, 101 to onSuccess, and 0 to 100
                // to onProgress.
                if (event < 0) {
                    callback.onError();
                } else if (event > 100) {
                    callback.onSuccess();
                } else {
                    callback.onProgress(event);
                }
            }
        });
    }
}
