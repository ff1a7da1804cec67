/*
 * Base activity that reports page resumes and page durations to StatsReporter for screens that
 * have a page name, and forwards runtime permission results to PermissionRequest.
 */
package com.lannevel.box.base;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.HashMap;

import ad.bridge.PermissionRequest;
import ad.bridge.StatsReporter;

/** Base of the app's screens: page tracking and permission results. */
public abstract class AppBoxBaseActivity extends AppCompatActivity {
    /**
     * 0 means no tracked resume is pending; a positive value is the resume time in milliseconds.
     */
    private long pageStartTime = 0L;

    /** Page name for the stats; empty or null means the page is not tracked. */
    public abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        String name = getPageName();
        if (!TextUtils.isEmpty(name)) {
            pageStartTime = System.currentTimeMillis();
            StatsReporter.trackPageResume(name, new HashMap<String, String>());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String name = getPageName();
        // The start-time check skips a pause that has no matching tracked resume.
        if (!TextUtils.isEmpty(name) && pageStartTime != 0L) {
            HashMap<String, String> values = new HashMap<>();
            // A page resumed at 10000 ms and paused at 13500 ms sends a duration of "3500".
            values.put("duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
            StatsReporter.trackPagePause(name, values);
            // Reset so that a second pause without a resume in between reports nothing.
            pageStartTime = 0L;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
