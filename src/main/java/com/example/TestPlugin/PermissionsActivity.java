/*
 * Shows and edits the permission modes held by one plugin package. The package comes from a
 * package: URI in the launching intent, and without one the screen closes. A worker thread loads
 * the plugin manager if needed, fetches the map from permission to mode, sorts it and posts the
 * rows to the main thread. Each row's switch stands for MODE_ALLOWED (on) or MODE_IGNORED (off): a
 * toggle writes the new mode through the plugin manager, then reads the stored mode back to
 * refresh the row.
 */
package com.example.TestPlugin;

import com.ralmevo.center.R;
import ad.bridge.PluginManager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.droidplugin.IDroidPlugin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PermissionsActivity extends AppCompatActivity {
    /**
     * Created with the activity on the main thread, so runnables posted from the loader thread
     * touch the adapter and list on that thread.
     */
    private final Handler handler = new Handler();
    private Context context;
    private ListView permissionsList;
    public static class PermissionItem {
        public String permissionName;
        /**
         * Rewritten after each toggle to the value read back from the plugin manager, so it tracks
         * the stored mode rather than the switch.
         */
        public IDroidPlugin.OPMODE mode;
        public String packageName;

        public PermissionItem(String packageName, String permissionName, IDroidPlugin.OPMODE mode) {
            this.permissionName = permissionName;
            this.mode = mode;
            this.packageName = packageName;
        }
    }

    private ArrayAdapter<PermissionItem> adapter;
    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        Uri uri = getIntent().getData();
        if (uri != null) {
            // For a URI such as package:com.foo.bar the scheme-specific part is com.foo.bar; any
            // other scheme leaves packageName null, and the activity then finishes.
            if ("package".equals(uri.getScheme())) {
                packageName = uri.getSchemeSpecificPart();
            }
        }
        if (packageName == null) {
            finish();
            return;
        }
        setTitle("权限管理1:" + packageName);
        setContentView(R.layout.plugin_permissions);
        permissionsList = findViewById(R.id.permissionsList);
        // Resource id 0 is passed because getView inflates permission_item itself.
        adapter = new ArrayAdapter<PermissionItem>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.permission_item, null);
                }
                final PermissionItem item = getItem(position);
                TextView tv = convertView.findViewById(R.id.tv);
                tv.setText(item.permissionName);
                final TextView tv1 = convertView.findViewById(R.id.tv1);
                tv1.setText(item.mode.toString());
                final Switch aSwitch = convertView.findViewById(R.id.aSwitch);
                // A recycled row still carries a listener bound to its previous item. Without
                // removing it first, setChecked would fire that listener with the stale item and
                // write its mode.
                aSwitch.setOnCheckedChangeListener(null);
                aSwitch.setChecked(item.mode == IDroidPlugin.OPMODE.MODE_ALLOWED);
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PermissionsActivity.this.onCheckedChanged(context, aSwitch, tv1, item, isChecked);
                    }
                });
                return convertView;
            }
        };
        permissionsList.setAdapter(adapter);
        loadPermissions();
    }

    public void onCheckedChanged(Context context, Switch aSwitch, TextView tv1, PermissionItem item, boolean isChecked) {
        // Nothing is written when the switch already matches the stored mode. This is also the
        // path taken when the read-back below sets the switch in code, so that call does not write
        // again.
        if (isChecked == (item.mode == IDroidPlugin.OPMODE.MODE_ALLOWED)) {
            Toast.makeText(context, "不需要设置" + item.permissionName, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            PluginManager.getInstance().setPermissionMode(item.packageName, item.permissionName, isChecked ? IDroidPlugin.OPMODE.MODE_ALLOWED : IDroidPlugin.OPMODE.MODE_IGNORED);
        } catch (Throwable e) {
            Toast.makeText(context, "设置" + item.permissionName + " error:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        try {
            // The mode is read back even if the write failed, so the row shows the mode actually
            // stored. After a failed write the switch flips back to its old state.
            IDroidPlugin.OPMODE opmode = PluginManager.getInstance().getPermissionMode(item.packageName, item.permissionName);
            item.mode = opmode;
            tv1.setText(opmode.toString());
            aSwitch.setChecked(opmode == IDroidPlugin.OPMODE.MODE_ALLOWED);
        } catch (Throwable e) {
            Toast.makeText(context, "获取权限" + item.permissionName + "状态 error:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void loadPermissions() {
        // The list stays hidden and empty while loading. The last post makes it visible again
        // whether loading succeeded or threw.
        permissionsList.setVisibility(View.INVISIBLE);
        adapter.clear();
        new Thread("ApkScanner") {
            @Override
            public void run() {
                try {
                    if (!PluginManager.getInstance().isLoaded()) {
                        // Loading happens on demand and on this worker thread, not on the main
                        // thread.
                        PluginManager.getInstance().load(0L);
                    }
                    final List<PermissionItem> items = new ArrayList<>();
                    final Map<String, IDroidPlugin.OPMODE> map = PluginManager.getInstance().getPermissions(packageName);
                    for (String key : map.keySet()) {
                        items.add(new PermissionItem(packageName, key, map.get(key)));
                    }
                    // allowed first, then ignored, then the rest; by name within a group
                    Collections.sort(items, new Comparator<PermissionItem>() {
                        @Override
                        public int compare(PermissionItem o1, PermissionItem o2) {
                            return compareItems(o1, o2);
                        }

                        public int compareItems(PermissionItem o1, PermissionItem o2) {
                            // Items with equal modes fall through to a locale-aware Collator
                            // comparison of their names. For example, an ALLOWED item named b
                            // against an IGNORED item named a returns -1, so b sorts first.
                            if (o1.mode == o2.mode) {
                                return Collator.getInstance().compare(o1.permissionName, o2.permissionName);
                            }
                            if (o1.mode == IDroidPlugin.OPMODE.MODE_ALLOWED) {
                                return -1;
                            }
                            if (o2.mode == IDroidPlugin.OPMODE.MODE_ALLOWED) {
                                return 1;
                            }
                            if (o1.mode == IDroidPlugin.OPMODE.MODE_IGNORED) {
                                return -1;
                            }
                            if (o2.mode == IDroidPlugin.OPMODE.MODE_IGNORED) {
                                return 1;
                            }
                            // Reached only when the two modes differ and neither is allowed nor
                            // ignored, so the names decide the order.
                            return Collator.getInstance().compare(o1.permissionName, o2.permissionName);
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Handler posts run in order, so the rows are added before the
                            // following post makes the list visible; if loading threw, only that
                            // visibility post runs and the list shows empty.
                            adapter.addAll(items);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        permissionsList.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
    }
}
