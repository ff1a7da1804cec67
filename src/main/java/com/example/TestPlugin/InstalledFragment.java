/*
 * Lists the plugins known to PluginManager; a tap launches the plugin, and a long press uninstalls
 * it on a background thread.
 */
package com.example.TestPlugin;

import ad.bridge.PluginManager;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralerio.droidplugin.IDroidPlugin;
import com.ralmevo.center.R;

/** Installed plugins: a tap launches one, a long press uninstalls it. */
public class InstalledFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private TwoLineAdapter.Plugins adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plugin_list, container, false);
        ListView listView = view.findViewById(R.id.lv_plugins);
        adapter = new TwoLineAdapter.Plugins(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up plugins installed or removed while another screen was
        // in front.
        adapter.reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginManager.getInstance().launchPackage(getActivity(), adapter.getItem(position).packageName);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Read on the UI thread before the worker starts, since the adapter's rows may change by
        // the time the thread runs.
        final String packageName = adapter.getItem(position).packageName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The observer may be called on any thread, which is fine because reload
                    // itself posts its rows to the main thread.
                    PluginManager.getInstance().uninstall(packageName, new IDroidPlugin.UninstallObserver() {
                        @Override
                        public void onUninstalled(String pkg, int code) {
                            adapter.reload();
                        }
                    }, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, "PluginUninstaller").start();
        // Returning true consumes the long press, so the plugin is not launched by a click as
        // well.
        return true;
    }
}
