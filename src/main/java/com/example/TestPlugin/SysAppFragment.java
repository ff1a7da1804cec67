/*
 * Lists the apps installed on the device by label and APK path, and loads them through
 * TwoLineAdapter.load on a worker thread. A tap wraps the app's source APK in a File and sends it
 * to the plugin installer through ApkFragment.openInstaller. This is the same path used for APKs
 * found on storage.
 */
package com.example.TestPlugin;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmevo.center.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** Apps installed on the device, each with its APK; a tap offers that APK to the installer. */
public class SysAppFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TwoLineAdapter<ApplicationInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plugin_list, container, false);
        ListView listView = view.findViewById(R.id.lv_plugins);
        adapter = new TwoLineAdapter<ApplicationInfo>(getActivity()) {
            @Override
            CharSequence text1(ApplicationInfo item) {
                // Labels are resolved for each row as it is drawn, not during loading.
                return getContext().getPackageManager().getApplicationLabel(item);
            }

            @Override
            CharSequence text2(ApplicationInfo item) {
                return item.sourceDir;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.load(new Callable<List<ApplicationInfo>>() {
            @Override
            public List<ApplicationInfo> call() {
                // Flags 0 asks for no extra data, which is enough for the label and sourceDir.
                return getActivity().getPackageManager().getInstalledApplications(0);
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApkFragment.openInstaller(this, new File(adapter.getItem(position).sourceDir));
    }
}
