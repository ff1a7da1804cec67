/* Stands in for the DroidPlugin framework's plugin manager (not served): a registry of plugin APKs copied under <filesDir>/plugins, with per-plugin permission modes; it runs no plugin code in-process: a launch starts the intent of the APK's launcher activity, and that is the result. */
package ad.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private static final String PERM = "perm.";
    private static final String REGISTRY = "plugin.properties";
    private static final PluginManager INSTANCE = new PluginManager();

    private Context context;
    private boolean loaded;
    private final Map<String, Properties> registry = new HashMap<>();
    private final Map<String, PackageInfo> parsed = new HashMap<>();
    private final Set<String> launched = new HashSet<>();
    private final Map<String, ComponentName> extras = new HashMap<>();
    private String nativeCrashDir;
    private IDroidPlugin.NativeCrashListener crashListener;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String nativeCrashDir, String arg2, boolean arg3, String hostTag, IDroidPlugin.NativeCrashListener crashListener) {
        this.nativeCrashDir = nativeCrashDir;
        this.crashListener = crashListener;
    }

    /** Keeps the application; the registry is read from its files folder on first use. */
    public synchronized void attachContext(Context app) {
        context = app;
        loaded = false;
        registry.clear();
        parsed.clear();
        launched.clear();
    }

    /** Kept only: the replacement does not intercept plugins' startActivity. */
    public synchronized void initExtras(Bundle bundle) {
        for (String action : bundle.keySet()) {
            Parcelable target = bundle.getParcelable(action);
            if (target instanceof ComponentName) {
                extras.put(action, (ComponentName) target);
            }
        }
    }

    public String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        StringBuilder name = new StringBuilder();
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            for (int c = in.read(); c > 0; c = in.read()) {
                name.append((char) c);
            }
        } catch (IOException e) {
            return null;
        }
        return name.toString();
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void load(long arg) {
        registry.clear();
        File[] dirs = root().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File props = new File(dir, REGISTRY);
                if (props.isFile() && apk(dir.getName()).isFile()) {
                    Properties p = new Properties();
                    try (InputStream in = new FileInputStream(props)) {
                        p.load(in);
                        registry.put(dir.getName(), p);
                    } catch (IOException e) {
                        Log.w(TAG, "unreadable " + props, e);
                    }
                }
            }
        }
        loaded = true;
    }

    public synchronized Map<String, IDroidPlugin.OPMODE> getPermissions(String pkg) {
        Map<String, IDroidPlugin.OPMODE> modes = new TreeMap<>();
        Properties p = entry(pkg);
        if (p != null) {
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(PERM)) {
                    modes.put(key.substring(PERM.length()), IDroidPlugin.OPMODE.valueOf(p.getProperty(key)));
                }
            }
        }
        return modes;
    }

    public synchronized void setPermissionMode(String pkg, String permission, IDroidPlugin.OPMODE mode) {
        Properties p = entry(pkg);
        if (p == null || mode == null || !p.containsKey(PERM + permission)) {
            throw new IllegalArgumentException("cannot set " + permission + " of " + pkg + " to " + mode);
        }
        p.setProperty(PERM + permission, mode.name());
        try {
            save(pkg, p);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized IDroidPlugin.OPMODE getPermissionMode(String pkg, String permission) {
        Properties p = entry(pkg);
        String mode = p == null ? null : p.getProperty(PERM + permission);
        return mode == null ? IDroidPlugin.OPMODE.MODE_DEFAULT : IDroidPlugin.OPMODE.valueOf(mode);
    }

    public synchronized ApplicationInfo getApplicationInfo(String pkg, int flags) {
        // flags is ignored and the cached flag-0 parse is used, so metaData is never filled in.
        // DroidPlugin passes the flags on to its parser.
        PackageInfo info = entry(pkg) == null ? null : parse(pkg, 0);
        return info == null ? null : info.applicationInfo;
    }

    public synchronized boolean isInstalled(String pkg) throws RemoteException {
        return entry(pkg) != null;
    }

    public boolean isPackageInstalled(String pkg) throws RemoteException {
        return isInstalled(pkg);
    }

    /** Forgets the plugin's in-memory state; its files are deleted by PluginStorageStats. */
    public void clearData(String pkg) throws RemoteException {
        stopPlugin(pkg);
    }

    public void uninstall(String pkg, IDroidPlugin.UninstallObserver observer, int flags) throws RemoteException {
        int code = -1;
        try {
            synchronized (this) {
                if (entry(pkg) != null) {
                    stopPlugin(pkg);
                    registry.remove(pkg);
                    code = PluginStorageStats.delete(new File(root(), pkg)) ? 1 : -1;
                }
            }
        } finally {
            try {
                observer.onUninstalled(pkg, code);
            } catch (RemoteException e) {
            }
        }
    }

    /** Installs on a worker thread and reports exactly one final status to the observer. */
    public void installPackage(final String apkPath, final IDroidPlugin.InstallObserver observer, final int flags) throws RemoteException {
        new Thread("PluginInstaller") {
            @Override
            public void run() {
                String[] pkg = new String[1];
                int status = -115;
                try {
                    status = install(apkPath, flags, pkg);
                } catch (RuntimeException e) {
                    Log.w(TAG, "install " + apkPath, e);
                } finally {
                    observer.onProgress(pkg[0], status);
                }
            }
        }.start();
    }

    /** Starts the MAIN/LAUNCHER activity that the stored APK declares; the plugin's code is not run here. */
    public void launchPackage(Context context, String pkg) {
        Intent intent = launchIntent(pkg);
        if (intent == null) {
            Toast.makeText(context, com.ralmevo.center.R.string.droidplugin_launchapp_no_launchintent_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        synchronized (this) {
            launched.add(pkg);
        }
    }

    private synchronized Intent launchIntent(String pkg) {
        if (entry(pkg) == null) {
            return null;
        }
        try {
            for (PackageParser.Activity activity : new PackageParser().parsePackage(apk(pkg), 0).activities) {
                for (PackageParser.ActivityIntentInfo filter : activity.intents) {
                    if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setClassName(pkg, activity.className);
                    }
                }
            }
        } catch (PackageParser.PackageParserException e) {
            Log.w(TAG, "unreadable " + apk(pkg), e);
        }
        return null;
    }

    /** No plugin code runs here, so stopping only drops the launched mark and cached state. */
    public synchronized void stopPlugin(String pkg) {
        launched.remove(pkg);
        parsed.remove(pkg);
    }

    public synchronized List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> list = new ArrayList<>();
        if (!loaded) {
            load(0L);
        }
        for (String pkg : registry.keySet()) {
            PackageInfo info = parse(pkg, flags);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    private int install(String apkPath, int flags, String[] pkgOut) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        if (info == null) {
            // certificates not collectable (unsigned APK, or a host such as Robolectric that cannot
            // verify them): installed with an unknown certificate
            info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS);
        }
        if (info == null) {
            return -2;
        }
        String pkg = pkgOut[0] = info.packageName;
        if (info.applicationInfo != null && info.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) {
            return -12;
        }
        if (!abiSupported(apkPath)) {
            return -16;
        }
        String digest = certDigest(info);
        Properties old;
        synchronized (this) {
            old = entry(pkg);
        }
        if (old != null && (flags & 2) == 0) {
            return -1;
        }
        String oldDigest = old == null ? "" : old.getProperty("certDigest", "");
        if (!digest.isEmpty() && !oldDigest.isEmpty() && !digest.equals(oldDigest)) {
            return -104;
        }
        Properties p = new Properties();
        p.setProperty("packageName", pkg);
        p.setProperty("versionCode", String.valueOf(info.versionCode));
        p.setProperty("versionName", info.versionName == null ? "" : info.versionName);
        p.setProperty("certDigest", digest);
        p.setProperty("installTime", String.valueOf(System.currentTimeMillis()));
        if (info.requestedPermissions != null) {
            for (String perm : info.requestedPermissions) {
                String kept = old == null ? null : old.getProperty(PERM + perm);
                boolean held = context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
                p.setProperty(PERM + perm, kept != null ? kept
                        : (held ? IDroidPlugin.OPMODE.MODE_ALLOWED : IDroidPlugin.OPMODE.MODE_DEFAULT).name());
            }
        }
        File dir = new File(root(), pkg);
        try {
            for (String sub : new String[]{"apk", "data", "cache", "ps"}) {
                File d = new File(dir, sub);
                if (!d.isDirectory() && !d.mkdirs()) {
                    throw new IOException("cannot create " + d);
                }
            }
            File tmp = new File(dir, "apk/base.apk.tmp");
            try (InputStream in = new FileInputStream(apkPath); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            synchronized (this) {
                if (!tmp.renameTo(apk(pkg))) {
                    throw new IOException("cannot move " + tmp);
                }
                save(pkg, p);
                registry.put(pkg, p);
                stopPlugin(pkg);
            }
        } catch (IOException e) {
            Log.w(TAG, "install " + pkg, e);
            return -4;
        }
        return 1;
    }

    /** An APK with native code must carry it for one of this device's ABIs. */
    private static boolean abiSupported(String apkPath) {
        Set<String> abis = new HashSet<>();
        try (ZipFile zip = new ZipFile(apkPath)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String[] parts = e.nextElement().getName().split("/");
                if (parts.length > 2 && parts[0].equals("lib")) {
                    abis.add(parts[1]);
                }
            }
        } catch (IOException e) {
            return true;
        }
        return abis.isEmpty() || !Collections.disjoint(abis, Arrays.asList(Build.SUPPORTED_ABIS));
    }

    private static String certDigest(PackageInfo info) {
        if (info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private PackageInfo parse(String pkg, int flags) {
        PackageInfo info = flags == 0 ? parsed.get(pkg) : null;
        if (info == null) {
            String path = apk(pkg).getPath();
            info = context.getPackageManager().getPackageArchiveInfo(path, flags);
            if (info == null) {
                return null;
            }
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
            info.applicationInfo.dataDir = new File(root(), pkg + "/data").getPath();
            if (flags == 0) {
                parsed.put(pkg, info);
            }
        }
        return info;
    }

    private Properties entry(String pkg) {
        if (!loaded) {
            load(0L);
        }
        return registry.get(pkg);
    }

    private void save(String pkg, Properties p) throws IOException {
        File file = new File(root(), pkg + "/" + REGISTRY);
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, pkg);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private File root() {
        return new File(context.getFilesDir(), "plugins");
    }

    private File apk(String pkg) {
        return new File(root(), pkg + "/apk/base.apk");
    }
}
