/*
 * Shows the about screen: it sets the title text, makes the back button close the screen, and
 * fills the version label from GlobalConfig's version name.
 */
package com.lannevel.box.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melneza.baseutils.GlobalConfig;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.ralmevo.center.R;

/**
 * 设置-关于页面
 */

public class AppBoxAboutActivity extends AppBoxBaseActivity {

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_layout);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getString(R.string.setting_abunt_text));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any exception while finding the label or reading the version is swallowed, so the screen
        // still opens with the version label left as laid out.
        try {
            TextView appversion = findViewById(R.id.versionname);
            String name = GlobalConfig.getInstance().getVersionName();
            appversion.setText(name);
        } catch (Exception e) {
        }

    }
}
