/*
 * Shows the installed plugins and opens PermissionsActivity for the tapped one, passing its
 * package as a "package:" URI in the intent data.
 */
package com.example.TestPlugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmevo.center.R;

/** Installed plugins; a tap opens the plugin's permission screen. */
public class PluginsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private TwoLineAdapter.Plugins adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list);
        ListView listView = findViewById(R.id.lv_plugins);
        adapter = new TwoLineAdapter.Plugins(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Loaded once here; unlike InstalledFragment, the list is not refreshed on resume, so
        // changes made on other screens show only after the activity is recreated.
        adapter.reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, PermissionsActivity.class)
                .setData(Uri.fromParts("package", adapter.getItem(position).packageName, null)));
    }
}
