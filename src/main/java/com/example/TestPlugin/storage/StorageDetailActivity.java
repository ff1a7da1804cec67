/*
 * Shows the storage of one plugin package, named by the "packageName" extra, and offers clearing
 * its cache, erasing its data and uninstalling it. Every resume and every action goes through
 * loadApp. loadApp hides the content, runs the optional action on a worker thread, reloads the
 * package's stats and app info into appItem, then calls refreshViews on the UI thread. Each action
 * calls setResult(RESULT_OK) so the calling list reloads. refreshViews closes the screen when no
 * stats remain.
 */
package com.example.TestPlugin.storage;

import com.ralmevo.center.R;
import ad.bridge.FileSizeUtil;
import ad.bridge.PluginListItem;
import ad.bridge.PluginManager;
import ad.bridge.PluginStorageStats;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.IDroidPlugin;

public class StorageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private String packageName;

    private View loadingView;
    private View contentView;
    private ImageView iconView;
    private TextView nameView;
    private TextView totalView;
    private TextView appView;
    private TextView dataView;
    private TextView cacheView;
    private Button eraseDataButton;
    private Button eraseCacheButton;
    private Button uninstallButton;

    PluginListItem appItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
        }
        // Finishing inside onCreate, before any view is looked up, makes Android skip onStart and
        // onResume, so loadApp never runs without views.
        if (packageName == null) {
            finish();
            return;
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.storage_detail);
        contentView = findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.fl_loading);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        totalView = findViewById(R.id.tv_total);
        appView = findViewById(R.id.tv_app);
        dataView = findViewById(R.id.tv_data);
        cacheView = findViewById(R.id.tv_cache);
        eraseDataButton = findViewById(R.id.btn_eraseData);
        eraseCacheButton = findViewById(R.id.btn_eraseCache);
        uninstallButton = findViewById(R.id.btn_uninstall);


        eraseDataButton.setOnClickListener(this);
        eraseCacheButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up arrow is handled here; it closes the screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the figures are fresh whenever the screen comes back into
        // view.
        loadApp(null);
    }

    /**
     * The action runs on the same worker thread before the stats are read, so the reload reflects
     * any deletion or uninstall it made.
     */
    private void loadApp(final Runnable action) {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                if (action != null) {
                    action.run();
                }
                // A successful uninstall finishes the activity inside the action, and this check
                // then skips the reload.
                if (isFinishing()) {
                    return;
                }
                PluginListItem item = new PluginListItem();
                PackageManager packageManager = getPackageManager();
                PluginStorageStats.StorageStats stats = PluginStorageStats.getStorageStats(packageName);
                // If the app info lookup throws, the item keeps whatever fields were already set,
                // and refreshViews falls back to the package name and default icon.
                try {
                    item.packageName = stats.packageName;
                    ApplicationInfo appInfo = PluginManager.getInstance().getApplicationInfo(stats.packageName, 0);
                    if (appInfo != null) {
                        try {
                            item.icon = packageManager.getApplicationIcon(appInfo);
                        } catch (Exception ex) {
                            item.icon = packageManager.getDefaultActivityIcon();
                        }
                        item.label = packageManager.getApplicationLabel(appInfo);
                    }
                } catch (Exception ex) {

                }
                item.stats = stats;

                // appItem is written on the worker thread and read by refreshViews only after
                // runOnUiThread hands control back.
                appItem = item;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        }.start();
    }

    private void refreshViews() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        // A missing item or empty stats closes the screen instead of showing zeros.
        if (appItem != null && !appItem.stats.isEmpty()) {
            if (appItem.label != null) {
                nameView.setText(appItem.label);
            } else {
                nameView.setText(appItem.packageName);
            }
            if (appItem.icon != null) {
                iconView.setImageDrawable(appItem.icon);
            } else {
                iconView.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }
            PluginStorageStats.StorageStats stats = appItem.stats;
            // Cache is left out of the total and the data line. For example, data 50 plus ps 5
            // minus cache 15 shows 40 as data, with 15 shown separately as cache.
            totalView.setText(FileSizeUtil.formatSize(stats.getTotalSize() - stats.getCacheSize()));
            appView.setText(FileSizeUtil.formatSize(stats.getCodeSize() + stats.getApkSize()));
            dataView.setText(FileSizeUtil.formatSize(stats.getDataSize() + stats.getPsSize() - stats.getCacheSize()));
            cacheView.setText(FileSizeUtil.formatSize(stats.getCacheSize()));

            // Erase data is enabled whenever ps is present. Otherwise, if label and icon were both
            // resolved, it needs a non-zero data size; if not, it is enabled unless data is
            // missing.
            if (!stats.isPsMissing()) {
                eraseDataButton.setEnabled(true);
            } else if (appItem.label != null && appItem.icon != null) {
                if (stats.getDataSize() == 0) {
                    eraseDataButton.setEnabled(false);
                } else {
                    eraseDataButton.setEnabled(true);
                }
            } else {
                if (stats.isDataMissing()) {
                    eraseDataButton.setEnabled(false);
                } else {
                    eraseDataButton.setEnabled(true);
                }
            }

            if (!stats.isCacheMissing()) {
                eraseCacheButton.setEnabled(true);
            } else {
                eraseCacheButton.setEnabled(false);
            }

            try {
                // Uninstall is offered only when the plugin manager reports the package as
                // installed; a RemoteException leaves the visibility as it was.
                if (PluginManager.getInstance().isInstalled(packageName)) {
                    uninstallButton.setVisibility(View.VISIBLE);
                } else {
                    uninstallButton.setVisibility(View.GONE);
                }
            } catch (RemoteException e) {

            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the cache runs without confirmation, while erasing data and uninstalling both
        // ask first.
        if (id == R.id.btn_eraseCache) {
            loadApp(new Runnable() {
                @Override
                public void run() {
                    PluginStorageStats.deletePluginCache(packageName);
                    setResult(RESULT_OK);
                }
            });
        } else if (id == R.id.btn_eraseData) {
            showEraseDataDialog();
        } else if (id == R.id.btn_uninstall) {
            showUninstallDialog();
        }
    }

    /**
     * Asks for confirmation before erasing data. On confirm, the plugin manager clears the data
     * and the plugin files are deleted; a RemoteException from clearData does not stop the file
     * deletion.
     */
    private void showEraseDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要删除应用数据吗?");
        builder.setMessage("系统会永久删除此应用的所有数据。删除的内容包括所有文件、帐户、聊天记录等。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadApp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PluginManager.getInstance().clearData(packageName);
                        } catch (RemoteException e) {

                        }
                        PluginStorageStats.deletePluginFiles(packageName, true);
                        setResult(RESULT_OK);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Takes its title and icon from appItem, which refreshViews has filled before the uninstall
     * button becomes visible.
     */
    private void showUninstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(appItem.label);
        builder.setIcon(appItem.icon);
        builder.setMessage("要卸载此应用吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadApp(new Runnable() {
                    @Override
                    public void run() {
                        // The uninstall result comes back through a callback, so the array carries
                        // its code to this worker thread and the condition variable lets this
                        // thread wait for it. A RemoteException opens the gate at once, leaving
                        // the code at 0.
                        final ConditionVariable conditionVariable = new ConditionVariable();
                        final int[] resultCode = new int[]{0};
                        try {
                            PluginManager.getInstance().uninstall(packageName, new IDroidPlugin.UninstallObserver() {
                                @Override
                                public void onUninstalled(String pkg, int returnCode) throws RemoteException {
                                    resultCode[0] = returnCode;
                                    conditionVariable.open();
                                }
                            }, 0);
                        } catch (RemoteException e) {
                            conditionVariable.open();
                        }
                        // wait until the uninstall callback has reported back
                        conditionVariable.block();
                        // On success finish() is called here on the worker thread, and loadApp's
                        // isFinishing check then returns without reloading; otherwise it reloads.
                        setResult(RESULT_OK);
                        // Only a return code of 1 counts as success and closes the screen.
                        if (resultCode[0] == 1) {
                            finish();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
