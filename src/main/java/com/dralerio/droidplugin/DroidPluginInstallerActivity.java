/*
 * Shows an install or upgrade confirmation for an APK and installs it as a plugin through
 * PluginManager. onCreate accepts only VIEW or INSTALL_PACKAGE intents, resolves the data URI and
 * hands it to installFromUri. File URIs are parsed into ApkInfo at once, while content URIs are
 * first copied to a cache file by InstallFileTask, which then calls installFromUri again with a
 * file URI. Pressing OK swaps in the progress layout and starts installPackage; the observer posts
 * its status to a Handler, which shows the outcome and records the activity result through
 * setInstallResult. The installing flag blocks Back during an install, and onDestroy cancels any
 * copy and deletes the staged file.
 */
package com.dralerio.droidplugin;

import ad.bridge.ReflectionUtils;
import ad.bridge.PluginManager;
import com.ralmevo.center.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DroidPluginInstallerActivity extends Activity implements View.OnClickListener
{

    /**
     * Set only when a file URI parses successfully; onClick reads its fields for the OK and launch
     * buttons.
     */
    private ApkInfo apkInfo;

    /**
     * True from the call to installPackage until the handler reports a status; onBackPressed
     * ignores Back while it is set.
     */
    private boolean installing;

    private View prepareInstallView;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView confirmQuestionText;

    private View buttonsPanel;
    private ProgressBar progressBar;
    private TextView centerText;

    /**
     * Runs only for content URIs; onDestroy cancels it so an unfinished copy stops and removes its
     * partial file.
     */
    private AsyncTask<Uri,Void,File> copyTask;
    /**
     * Staged copy of a content URI, kept in the cache directory and deleted in onDestroy.
     */
    private File tempApkFile;
    /**
     * Optional expected package; when it and the parsed package name are both non-empty and
     * differ, the install is refused with status 0.
     */
    private String pluginPackageName;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droidplugin_activity_installer);

        prepareInstallView = findViewById(R.id.droidplugin_prepareInstall);
        appIconView = findViewById(R.id.droidplugin_app_icon);
        appNameView = findViewById(R.id.droidplugin_app_name);
        findViewById(R.id.droidplugin_cancel_button).setOnClickListener(this);
        findViewById(R.id.droidplugin_ok_button).setOnClickListener(this);
        confirmQuestionText = findViewById(R.id.droidplugin_install_confirm_question);

        try {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            pluginPackageName = intent.getStringExtra("plugin_package_name");
            // Any other action ends in showInstallFailure, which also finishes the activity.
            if (!TextUtils.equals(intentAction, Intent.ACTION_VIEW) && !TextUtils.equals(intentAction, Intent.ACTION_INSTALL_PACKAGE)) {
                showInstallFailure();
                return;
            }
            Uri uri = intent.getData();
            // This scheme marks a wrapper URI; the URI actually read comes from the RawUri
            // parcelable extra.
            if ("for_fileProvider_install".equals(uri.getScheme())) {
                uri = intent.getParcelableExtra("RawUri");
            }
            installFromUri(uri);
        } catch (final Exception e) {
            showInstallFailure();
            return;
        }
    }


    /**
     * Dispatches on the URI scheme: file URIs are parsed and shown for confirmation, content URIs
     * are staged asynchronously and return here as file URIs, and any other scheme fails.
     */
    private void installFromUri (Uri uri) throws RemoteException {
        if (uri == null) {
            showInstallFailure();
            return;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            apkInfo = ApkInfo.parse(this, uri.getPath());
            if (apkInfo == null) {
                showInstallFailure();
                return;
            }

            // Example: extra "com.a" and APK "com.b" give status 0 and the activity closes without
            // asking; if either name is empty the check is skipped.
            if (!TextUtils.isEmpty(apkInfo.packageName) && !TextUtils.isEmpty(pluginPackageName) && !apkInfo.packageName.equals(pluginPackageName)) {
                setInstallResult(0);
                finish();
                return;
            }

            appIconView.setImageDrawable(apkInfo.icon);
            appNameView.setText(apkInfo.label);
            // The upgrade wording is chosen when PluginManager already reports the package
            // installed; label and versionName are passed as the format arguments.
            confirmQuestionText.setText(String.format(getResources().getString(apkInfo.upgrade ? R.string.droidplugin_upgrade_confirm_msg : R.string.droidplugin_install_confirm_msg),
                    apkInfo.label, apkInfo.versionName));
            // OK is enabled here, after a successful parse; the staging updater disables it while
            // a content URI is being copied.
            findViewById(R.id.droidplugin_ok_button).setEnabled(true);
        }
        else if ("content".equals(scheme)) {
            // The copy runs off the main thread; onPostExecute feeds the resulting file back into
            // installFromUri.
            copyTask = new InstallFileTask();
            copyTask.execute(uri);
        }
        else {
            showInstallFailure();
            // This later call replaces the result that showInstallFailure set, so the caller
            // receives -3.
            setInstallResult(-3);
            finish();
        }
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();

        if (id == R.id.droidplugin_ok_button) {
            // Same package-name check as in installFromUri, repeated before the install starts.
            if (!TextUtils.isEmpty(apkInfo.packageName) && !TextUtils.isEmpty(pluginPackageName) && !apkInfo.packageName.equals(pluginPackageName)) {
                setInstallResult(0);
                finish();
                return;
            }
            // Removing the confirm view and inflating the stub replaces the screen, so the view
            // fields are looked up again afterwards.
            ViewGroup parentView = (ViewGroup) prepareInstallView.getParent();
            parentView.removeView(prepareInstallView);
            ((ViewStub) findViewById(R.id.droidplugin_performInstall)).inflate();
            buttonsPanel = findViewById(R.id.droidplugin_buttons_panel);
            centerText = findViewById(R.id.droidplugin_center_text);
            progressBar = findViewById(R.id.droidplugin_progress_bar);
            progressBar.setIndeterminate(true);
            appIconView = findViewById(R.id.droidplugin_app_icon);
            appIconView.setImageDrawable(apkInfo.icon);
            appNameView = findViewById(R.id.droidplugin_app_name);
            appNameView.setText(apkInfo.label);
            findViewById(R.id.droidplugin_done_button).setOnClickListener(this);
            findViewById(R.id.droidplugin_launch_button).setOnClickListener(this);
            installing = true;
            IDroidPlugin.InstallObserver callback = new InstallCallback();

            try {
                // The last argument is 2 for an upgrade and 0 for a fresh install.
                PluginManager.getInstance().installPackage(apkInfo.path, callback, apkInfo.upgrade ? 2 : 0);
            } catch (final RemoteException e) {
                // A RemoteException goes through the same handler path as a real result, with
                // status 0, so it shows the generic failure text.
                handler.sendMessage(handler.obtainMessage(messageWhatDone, 0, 0));

            }
        }
        else if (id == R.id.droidplugin_cancel_button) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.droidplugin_launch_button) {
            // Launches only when the platform PackageManager has a launch intent for the package,
            // and shows a toast otherwise; the activity closes in both cases.
            if (getPackageManager().getLaunchIntentForPackage(apkInfo.packageName) != null) {
                PluginManager.getInstance().launchPackage(this, apkInfo.packageName);
            }
            else {
                Toast.makeText(this, R.string.droidplugin_launchapp_no_launchintent_msg, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
        else if (id == R.id.droidplugin_done_button) {
            finish();
        }
    }


    /**
     * Observer passed to installPackage; it forwards each status through the handler so that the
     * view updates run on the handler's thread.
     */
    final class InstallCallback implements IDroidPlugin.InstallObserver
    {


        @Override
        public void onProgress (String packageName, int status) {

            // Every callback is treated as the final result: the handler hides the progress bar
            // and shows the buttons for whatever status arrives.
            Message message = handler.obtainMessage(messageWhatDone);
            message.arg1 = status;
            handler.sendMessage(message);
        }

    }

    private final int messageWhatDone = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity;
     * messages with what 1 carry the install status in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage (final Message msg) {
            if (msg.what == messageWhatDone) {
                progressBar.setVisibility(View.INVISIBLE);
                int status = msg.arg1;
                // Each listed status selects its own message; 1 means success, and any value not
                // listed gets the generic failure text.
                switch (status) {

                    case -100001:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_no_requested_permission));
                        break;

                    case -104:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_inconsistent_certificates));
                        break;

                    case -16:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_cpu_abi_incompatible));
                        break;

                    case -12:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_older_sdk));
                        break;

                    case -2:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed_invalid_apk));
                        break;

                    case 1:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_done));
                        break;

                    default:
                        centerText.setText(getResources().getString(R.string.droidplugin_install_failed));
                        break;
                }
                buttonsPanel.setVisibility(View.VISIBLE);
                // After a failure there is nothing to start, so only Done stays usable.
                if (status != 1) {
                    findViewById(R.id.droidplugin_launch_button).setEnabled(false);
                }
                // Recording the result and clearing installing lets Back work again.
                setInstallResult(status);
                installing = false;
            }
        }
    };

    @Override
    protected void onDestroy () {
        super.onDestroy();
        if (copyTask != null) {
            // cancel(true) makes isCancelled true, so the copy loop stops at its next check and
            // deletes the partial file.
            copyTask.cancel(true);
            copyTask = null;
        }
        if (tempApkFile != null) {
            tempApkFile.delete();
            tempApkFile = null;
        }
    }


    @Override
    public void onBackPressed () {
        if (installing) {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Status 1 maps to RESULT_OK and every other value to RESULT_FIRST_USER; the raw status is
     * always attached, e.g. -2 gives RESULT_FIRST_USER with extra -2.
     */
    final void setInstallResult (int status) {
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_INSTALL_RESULT, status);
        setResult(status == 1 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, result);
    }

    final void showInstallFailure () {
        // The failure string is formatted with an empty argument; status -115 is recorded before
        // finishing.
        Toast.makeText(this, String.format(getResources().getString(R.string.droidplugin_install_fail), ""), Toast.LENGTH_SHORT).show();
        setInstallResult(-115);
        finish();
    }

    final class InstallFileTask extends AsyncTask<Uri,Void,File>
    {

        /**
         * Switches the confirm screen to a placeholder staging state; it is posted with a 300 ms
         * delay, so a copy that finishes sooner removes it before it ever shows.
         */
        private final Runnable stagingUiUpdater = new Runnable() {
            @Override
            public final void run () {
                appNameView.setText(R.string.droidplugin_app_name_unknown);
                confirmQuestionText.setText(R.string.droidplugin_message_staging);
                findViewById(R.id.droidplugin_ok_button).setEnabled(false);
                appIconView.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }

        };

        @Override
        protected final void onPreExecute () {
            getWindow().getDecorView().postDelayed(stagingUiUpdater, 300);
        }

        @Override
        protected final File doInBackground (Uri... params) {
            return copyToTempFile(params);
        }

        @Override
        protected final void onPostExecute (File file) {
            getWindow().getDecorView().removeCallbacks(stagingUiUpdater);
            // isDestroyed exists only from API 17, hence the version guard; a result that arrives
            // after the activity is finishing or destroyed is ignored.
            if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            // A null file means the copy produced nothing, so the install ends with status -2.
            if (file == null) {
                Toast.makeText(DroidPluginInstallerActivity.this, String.format(getResources().getString(R.string.droidplugin_install_fail), ""), Toast.LENGTH_SHORT).show();
                setInstallResult(-2);
                finish();
                return;
            }
            // Kept in the field so onDestroy deletes the staged copy.
            tempApkFile = file;
            Uri uri = Uri.fromFile(tempApkFile);
            try {
                installFromUri(uri);
            } catch (final Exception e) {
                showInstallFailure();
            }
        }

        @Override
        protected final void onCancelled (File file) {
            getWindow().getDecorView().removeCallbacks(stagingUiUpdater);
        }

        /**
         * Copies the first URI into a new cache temp file in 4 KB chunks. It returns null when no
         * URI is given, when the resolver gives no stream, on cancellation or on IOException, and
         * deletes the temp file in those cases.
         */
        private File copyToTempFile (Uri... params) {
            if (params == null || params.length <= 0) {
                return null;
            }
            Uri uri = params[0];

            InputStream in = null;
            OutputStream out = null;
            File tempFile = null;
            try {
                tempFile = File.createTempFile("package", ".apk", getCacheDir());
                in = getContentResolver().openInputStream(uri);
                // The output file is opened only when the resolver returned a stream. A null
                // stream deletes the empty file and makes the method return null.
                if (in != null) {
                    out = new FileOutputStream(tempFile);
                }
                if (in == null) {
                    tempFile.delete();
                    return null;
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                while (true) {
                    len = in.read(buffer);
                    if (len < 0) {
                        break;
                    }
                    // Checked after each read and before the write, so a cancelled copy never
                    // writes the chunk it just read.
                    if (isCancelled()) {
                        tempFile.delete();
                        tempFile = null;
                        break;
                    }
                    out.write(buffer, 0, len);
                }

            } catch (final IOException e) {
                if (tempFile != null) {
                    tempFile.delete();
                    tempFile = null;
                }
            } finally {
                // Both streams are closed in finally whatever the outcome, and errors from close
                // are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                    }
                }
            }
            return tempFile;
        }

    }

    /**
     * Snapshot of an archive's package details used by both the confirm screen and the progress
     * screen.
     */
    static final class ApkInfo
    {
        String path;
        PackageInfo packageInfo;
        String packageName;
        boolean upgrade;
        CharSequence label;
        Drawable icon;
        String versionName;
        int versionCode;

        private ApkInfo () {
        }

        /**
         * Returns null for a null path, an archive the PackageManager cannot parse, or a
         * RemoteException from PluginManager. If createPluginResources fails, resources stays
         * null, so the icon and label lookups throw into their fallbacks: the default activity
         * icon and the package name.
         */
        static ApkInfo parse (Context context, String path) {
            if (path == null) {
                return null;
            }

            ApkInfo apkInfo = new ApkInfo();
            apkInfo.path = path;
            PackageManager pm = context.getPackageManager();
            apkInfo.packageInfo = pm.getPackageArchiveInfo(apkInfo.path, 0);
            if (apkInfo.packageInfo == null) {
                return null;
            }
            apkInfo.packageName = apkInfo.packageInfo.packageName;
            try {
                // upgrade is true when PluginManager already has this package installed, which
                // selects the upgrade wording and install mode.
                apkInfo.upgrade = PluginManager.getInstance().isPackageInstalled(apkInfo.packageName);
            } catch (final RemoteException e) {
                return null;
            }
            Resources resources = null;
            try {
                resources = createPluginResources(context, apkInfo.path);
            } catch (Exception e) {

            }
            try {
                apkInfo.icon = resources.getDrawable(apkInfo.packageInfo.applicationInfo.icon);
            } catch (Exception e) {
                apkInfo.icon = pm.getDefaultActivityIcon();
            }
            try {
                apkInfo.label = resources.getString(apkInfo.packageInfo.applicationInfo.labelRes);
            } catch (Exception e) {
                apkInfo.label = apkInfo.packageInfo.packageName;
            }
            apkInfo.versionName = apkInfo.packageInfo.versionName;
            apkInfo.versionCode = apkInfo.packageInfo.versionCode;
            return apkInfo;
        }
    }

    // Builds a Resources object for the APK at the given path through a reflectively created AssetManager.
    public static Resources createPluginResources (Context context, String path) throws Exception {
        Object assetManager = ReflectionUtils.getConstructor(AssetManager.class, (Class[]) null).newInstance(null);

        ReflectionUtils.getMethod(AssetManager.class, "addAssetPath", String.class).invoke(assetManager, path);

        Resources superRes = context.getResources();
        // The host's display metrics and configuration are reused, so the archive's resources
        // resolve for the current screen and locale.
        return ReflectionUtils.getConstructor(Resources.class, assetManager.getClass(), superRes.getDisplayMetrics().getClass(), superRes.getConfiguration().getClass())
                .newInstance(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

}
