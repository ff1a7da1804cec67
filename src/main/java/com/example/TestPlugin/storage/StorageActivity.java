/*
 * Shows a storage breakdown for the host app and its plugins: a pie chart header splits the
 * combined volume space into system, plugin and idle shares, above a list of apps sorted by size.
 * onCreate builds the list adapter and the chart header, then calls loadData. loadData hides the
 * list behind a loading view and gathers stats on a background thread, storing the sorted list in
 * apps and the three sizes in fields. animateChart then runs on the UI thread to fill the adapter
 * and animate the chart. Tapping a plugin row opens StorageDetailActivity for a result, and a
 * RESULT_OK return runs loadData again to refresh the figures.
 */
package com.example.TestPlugin.storage;

import com.ralmevo.center.R;
import ad.bridge.FileSizeUtil;
import ad.bridge.PluginListItem;
import ad.bridge.PluginManager;
import ad.bridge.PluginStorageStats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StorageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    StoragePieChart pieChart;
    private ListView listView;
    private View loadingView;
    private ArrayAdapter<PluginListItem> adapter;
    /**
     * Replaced as a whole by the list loadData builds on its worker thread; animateChart copies it
     * into the adapter.
     */
    private LinkedList<PluginListItem> apps;

    /**
     * systemSize, pluginSize and idleSize are written by the loading thread and read by
     * animateChart, and they always add up to the combined total of the counted volumes.
     */
    private long systemSize;
    private long pluginSize;
    private long idleSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apps = new LinkedList<PluginListItem>();

        setContentView(R.layout.storage);
        listView = findViewById(R.id.lv_main);
        loadingView = findViewById(R.id.fl_loading);

        // The layout id is 0 because getView inflates storage_item itself instead of letting
        // ArrayAdapter do it.
        adapter = new ArrayAdapter<PluginListItem>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                // A recycled row already holds its ViewHolder in its tag, so findViewById runs
                // only once for each inflated row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(StorageActivity.this).inflate(R.layout.storage_item, parent, false);
                    holder = ViewHolder.create(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                PluginListItem item = getItem(position);


                // Plugins whose app info could not be resolved have no label or icon, so the
                // package name and the default activity icon are shown instead.
                if (item.label != null) {
                    holder.name.setText(item.label);
                } else {
                    holder.name.setText(item.packageName);
                }
                if (item.icon != null) {
                    holder.icon.setImageDrawable(item.icon);
                } else {
                    holder.icon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
                }
                long size = item.stats.getTotalSize();
                holder.size.setText(FileSizeUtil.formatSize(size));

                return convertView;
            }
        };
        listView.setAdapter(adapter);

        View headerView = LayoutInflater.from(this).inflate(R.layout.storage_pie, null);
        pieChart = headerView.findViewById(R.id.spc_main);
        // The header is added as not selectable, and it shifts every adapter position by one for
        // the click handler.
        listView.addHeaderView(headerView, null, false);

        listView.setOnItemClickListener(this);

        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pie chart header takes the first list position
        PluginListItem item = adapter.getItem(position - 1);
        if (item != null) {
            // The host app row uses this app's own package name and has no detail screen, so only
            // plugin rows open StorageDetailActivity.
            if (!TextUtils.equals(item.packageName, getPackageName())) {
                Intent intent = new Intent(this, StorageDetailActivity.class);
                intent.putExtra("packageName", item.packageName);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK after clearing cache or data or uninstalling, so the
        // list and chart are rebuilt.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // Clearing the adapter now means stale rows are not left behind the loading view while the
        // reload runs.
        adapter.clear();

        new Thread() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();
                long t1 = System.currentTimeMillis();
                List<PluginStorageStats.StorageStats> stats = PluginStorageStats.getAllStats();
                Log.e("lakeplugin", "stat=" + (System.currentTimeMillis() - t1));
                // A local list that shadows the field; it is filled completely before being
                // swapped in, so the UI never sees a half-built list.
                final LinkedList<PluginListItem> apps = new LinkedList<PluginListItem>();
                for (PluginStorageStats.StorageStats stat : stats) {
                    PluginListItem item = new PluginListItem();
                    item.packageName = stat.packageName;
                    item.stats = stat;
                    // If the plugin lookup throws, the item keeps only its package name and stats,
                    // and getView falls back for the label and icon.
                    try {
                        ApplicationInfo appInfo = PluginManager.getInstance().getApplicationInfo(stat.packageName, 0);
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
                    apps.add(item);
                }
                // The host app gets its own item whose stats carry only a code size equal to the
                // host app size, so its total size comes from that value.
                long hostAppSize = PluginStorageStats.getHostAppSize();
                PluginListItem item = new PluginListItem();
                item.packageName = getPackageName();
                ApplicationInfo appInfo = getApplicationInfo();
                try {
                    item.icon = packageManager.getApplicationIcon(appInfo);
                } catch (Exception ex) {
                    item.icon = packageManager.getDefaultActivityIcon();
                }
                item.label = packageManager.getApplicationLabel(appInfo);
                PluginStorageStats.StorageStats itemStats = new PluginStorageStats.StorageStats();
                itemStats.setCodeSize(hostAppSize);
                item.stats = itemStats;
                apps.addFirst(item);

                StorageActivity.this.apps.clear();
                StorageActivity.this.apps = apps;
                // Sorts largest first; the later sort still decides the host item's final place
                // even though it was added first.
                Collections.sort(StorageActivity.this.apps, new Comparator<PluginListItem>() {
                    @Override
                    public int compare(PluginListItem o1, PluginListItem o2) {
                        return compareItems(o1, o2);
                    }

                    // Two items where neither is larger compare as equal, and Collections.sort is
                    // stable, so such items keep their insertion order.
                    public int compareItems(PluginListItem lhs, PluginListItem rhs) {
                        if (lhs.stats.isLargerThan(rhs.stats)) {
                            return -1;
                        }
                        if (rhs.stats.isLargerThan(lhs.stats)) {
                            return 1;
                        }
                        return 0;
                    }
                });

                FileSizeUtil.VolumeStorage internalVolumes = FileSizeUtil.getInternalVolume();
                FileSizeUtil.VolumeStorage externalVolumes = FileSizeUtil.getExternalVolume();

                // an external volume reporting the same sizes as the internal one is not counted twice
                if (externalVolumes != null && externalVolumes.totalSize == internalVolumes.totalSize && externalVolumes.freeSize == internalVolumes.freeSize) {
                    externalVolumes = null;
                }

                // For example, an internal volume of 64 GB with 40 GB free plus an external one of
                // 32 GB with 20 GB free gives totalSize 96 GB and freeSize 60 GB.
                final long freeSize = internalVolumes.freeSize + (externalVolumes == null ? 0 : externalVolumes.freeSize);
                long totalSize = internalVolumes.totalSize + (externalVolumes == null ? 0 : externalVolumes.totalSize);
                long appsSize = 0;
                for (PluginListItem pluginListItem : StorageActivity.this.apps) {
                    appsSize += pluginListItem.stats.getTotalSize();
                }
                // The host app item is in apps, so its size counts toward the plugin share as
                // well.
                pluginSize = appsSize;
                // Continuing the example, 6 GB used by the listed apps leaves a system share of
                // 96 - 60 - 6 = 30 GB, and the 60 GB free are idle.
                systemSize = totalSize - freeSize - appsSize;
                idleSize = freeSize;
                // The sizes are ready, but views may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateChart();
                    }
                });
            }
        }.start();
    }

    /**
     * Resets the chart to fully idle with no labels, then animates all three weights together for
     * 800 ms after a 100 ms delay. ObjectAnimator drives them through the pie chart's setters by
     * property name. Idle shrinks from the full total while system and plugin grow from zero, so
     * the weights keep the same sum. With the running example, idle goes from 96 to 60, system
     * from 0 to 30, and plugin from 0 to 6.
     */
    @SuppressLint("AnimatorKeep")
    private void animateChart() {
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.addAll(apps);
        pieChart.setSystemText(null);
        pieChart.setPluginText(null);
        pieChart.setIdleText(null);
        pieChart.setIdleWeight(1);
        pieChart.setSystemWeight(0);
        pieChart.setPluginWeight(0);
        pieChart.invalidate();
        ObjectAnimator systemAnimator = ObjectAnimator.ofFloat(pieChart, "systemWeight", 0, systemSize);
        ObjectAnimator pluginAnimator = ObjectAnimator.ofFloat(pieChart, "pluginWeight", 0, pluginSize);
        ObjectAnimator idleAnimator = ObjectAnimator.ofFloat(pieChart, "idleWeight", systemSize + pluginSize + idleSize, idleSize);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(800);
        set.playTogether(systemAnimator, pluginAnimator, idleAnimator);
        // The size labels appear only once the slices reach their final weights, so no text sits
        // on a moving slice.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pieChart.setSystemText(FileSizeUtil.formatSize(systemSize));
                pieChart.setPluginText(FileSizeUtil.formatSize(pluginSize));
                pieChart.setIdleText(FileSizeUtil.formatSize(idleSize));
            }
        });
        set.setStartDelay(100);
        set.start();
    }

    /**
     * Caches the icon, name and size views of one row; because the constructor is private, create
     * is the only way to build one.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;

        private ViewHolder() {}

        public static ViewHolder create(View view) {
            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.iv_icon);
            holder.name = view.findViewById(R.id.tv_name);
            holder.size = view.findViewById(R.id.tv_storage);
            return holder;
        }
    }
}
