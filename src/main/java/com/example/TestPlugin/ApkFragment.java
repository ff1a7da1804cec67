/*
 * Lists every APK file found on external storage and hands a tapped one to the plugin installer
 * screen. The scan runs through TwoLineAdapter.load on a worker thread. It first waits for the
 * storage permission request to be answered, and its results reach the list on the UI thread.
 * openInstaller is shared with SysAppFragment.
 */
package com.example.TestPlugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralerio.droidplugin.DroidPluginInstallerActivity;
import com.ralmevo.center.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** APK files on external storage, found once the storage permission request has been answered. */
public class ApkFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TwoLineAdapter<File> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plugin_list, container, false);
        ListView listView = view.findViewById(R.id.lv_plugins);
        adapter = new TwoLineAdapter<File>(getActivity()) {
            @Override
            CharSequence text1(File item) {
                return item.getName();
            }

            @Override
            CharSequence text2(File item) {
                return item.getAbsolutePath();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.load(new Callable<List<File>>() {
            @Override
            public List<File> call() {
                // Blocks the loader thread, never the UI thread.
                MyActivity.requetPermission.block();
                List<File> apks = new ArrayList<>();
                scan(Environment.getExternalStorageDirectory(), apks);
                return apks;
            }
        });
        return view;
    }

    private static void scan(File dir, List<File> apks) {
        // listFiles gives null for unreadable folders, which are skipped without failing the whole
        // scan.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, apks);
            } else if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                apks.add(file);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openInstaller(this, adapter.getItem(position));
    }

    static void openInstaller(Fragment fragment, File apk) {
        // The explicit class sends the file URI to the plugin installer activity instead of
        // letting the system choose an app for it.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk))
                .setClass(fragment.getActivity(), DroidPluginInstallerActivity.class));
    }
}
