/*
 * Base fragment that reports page enter and leave events with a duration to StatsReporter. Both
 * resume/pause and visibility-hint changes trigger reporting, but only for subclasses whose
 * getPageName returns a non-empty name. pageStartTime links the two: entering sets it, and leaving
 * reports the elapsed time and resets it to zero.
 */
package com.lannevel.box.fragment;

import ad.bridge.ImmersionBarHelper;
import ad.bridge.LogUtil;
import ad.bridge.StatsReporter;

import android.os.Bundle;
import android.text.TextUtils;

import com.gyf.immersionbar.components.SimpleImmersionFragment;

import java.util.HashMap;

public abstract class BaseFragment extends SimpleImmersionFragment {
    /**
     * 页面名称
     */
    public String pageName = "";

    // 是否首次加载？
    public boolean firstLoad = true;
    /**
     * A value of zero means no enter is pending, so a leave is ignored.
     */
    protected long pageStartTime = 0L;

    @Override
    public void initImmersionBar() {
        ImmersionBarHelper.with(this).init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page name is read once in onCreate, so getPageName must not depend on state set up
        // later.
        pageName = getPageName();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This becomes false on the first resume, even when the fragment is not visible.
        firstLoad = false;
        // Fragments whose visibility hint is false skip tracking here and are tracked through
        // setUserVisibleHint instead.
        if (getUserVisibleHint() && !TextUtils.isEmpty(pageName)) {
            trackEnterPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !TextUtils.isEmpty(pageName)) {
            trackLeavePage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!TextUtils.isEmpty(pageName)) {
            if (isVisibleToUser) {
                trackEnterPage();
            } else {
                trackLeavePage();
            }
        }
    }

    protected abstract String getPageName();

    /**
     * The hook receives the same mutable map that is reported next, so entries a subclass adds are
     * reported as well.
     */
    public void onPageVisibilityChanged(boolean visible, HashMap<String, String> extras) {

    }

    /**
     * null means no extras. The method is called twice per event, so it should return the same
     * content each time.
     */
    protected HashMap<String, String> getPageExtras() {
        return null;
    }

    private void trackEnterPage() {
        pageStartTime = System.currentTimeMillis();
        LogUtil.logTagged("BaseFragment", "enterPage:" + pageName);
        HashMap<String, String> values = new HashMap<>();

        if (getPageExtras() != null) {
            values.putAll(getPageExtras());
        }

        onPageVisibilityChanged(true, values);
        StatsReporter.trackPageResume(pageName, values);
    }

    private void trackLeavePage() {
        // Skips a leave with no matching enter, and a second leave after the reset below, so each
        // enter is reported as leaving at most once.
        if (pageStartTime == 0L) {
            return;
        }

        HashMap<String, String> values = new HashMap<>();
        if (getPageExtras() != null) {
            values.putAll(getPageExtras());
        }

        onPageVisibilityChanged(false, values);

        // For example, a start time of 1000 and a current time of 4500 report a duration of
        // "3500".
        long duration = System.currentTimeMillis() - pageStartTime;
        LogUtil.logTagged("BaseFragment", "leavePage:" + pageName + "===duration==" + duration + "======key_extra_scene_info===" + values.get("local_click_from"));
        // Set after the hook, so a duration entry added by a subclass is overwritten.
        values.put("duration", String.valueOf(duration));
        StatsReporter.trackPagePause(pageName, values);
        pageStartTime = 0L;
    }

}
