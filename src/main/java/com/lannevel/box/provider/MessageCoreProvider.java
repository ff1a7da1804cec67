/*
 * Content provider used only through call() to accept tracking events passed across processes in a
 * Bundle. The type extra picks the handling: event or core event, page resume, or page pause.
 * Every case copies the extras into a string map, adds the current user's travel mode, id and
 * gender, and sends the result to BoxTracker. Events are also sampled into TCAgent, and page
 * events for p_plugin are mirrored to TDHelper and TCAgent page tracking. The query, insert,
 * update and delete methods do nothing.
 */
package com.lannevel.box.provider;

import ad.bridge.LogUtil;
import ad.bridge.StringUtils;
import ad.bridge.UserManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannevel.box.BaseApplication;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageCoreProvider extends ContentProvider {
    public static final String messageCoreUri = String.format("content://%1$s." + "messagecore", "app.example");

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // Any other method name falls through, and call always returns null.
        if (StringUtils.isEqual(method, "box_tracker_cross_process")) {
            if (extras == null) {
                return null;
            }
            Set<String> keys = extras.keySet();

            // By default every event is forwarded to TCAgent. A proportion of 0.25 forwards each
            // event with a chance of about one in four, since Math.random() returns a value in
            // [0,1). A value of 1 or more always forwards and 0 or less never does.
            boolean needTdUpload = extras.getBoolean("need_td_upload", true);
            double tdUploadProportion = extras.getDouble("td_upload_proportion", 1d);
            String coefficient = extras.getString("coefficient");

            // The extras must carry a type string, because switching on a null String throws
            // NullPointerException. An unknown type does nothing.
            switch (extras.getString("type")) {
                case "onEvent": {
                    Map<String, String> data = new HashMap<>();
                    String eventName = extras.getString("event_name");
                    // Control keys such as type and coefficient are copied too. Bundle.getString
                    // yields null for keys holding non-String values, such as the boolean and
                    // double flags.
                    for (String key : keys) {
                        if (!TextUtils.equals(key, "event_name")) {
                            data.put(key, extras.getString(key));
                        }
                    }
                    // User fields are written after the copy, so they replace any same-named keys
                    // from the caller.
                    data.put("is_travel", UserManager.getInstance().getTravelMode());
                    data.put("user_id", UserManager.getInstance().getUserId());
                    data.put("gender", UserManager.getInstance().getGender());

                    BoxTracker.trackEvent(eventName, data);

                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        Map<String,Object> objectMap = new HashMap<>();
                        objectMap.putAll(data);
                        // TCAgent takes an Object-valued map, so the string map is copied into
                        // one.
                        TCAgent.onEvent(BaseApplication.getHostContext(), eventName, coefficient, new HashMap<String, Object>(objectMap));
                    }
                }
                break;
                // Handled the same way as onEvent.
                case "onCoreEvent": {
                    Map<String, String> data = new HashMap<>();
                    String eventName = extras.getString("event_name");
                    for (String key : keys) {
                        if (!TextUtils.equals(key, "event_name")) {
                            data.put(key, extras.getString(key));
                        }
                    }
                    data.put("is_travel", UserManager.getInstance().getTravelMode());
                    data.put("user_id", UserManager.getInstance().getUserId());
                    data.put("gender", UserManager.getInstance().getGender());
                    
                    BoxTracker.trackEvent(eventName, data);

                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        HashMap<String, Object> tdValues = new HashMap<>();
                        tdValues.putAll(data);
                        TCAgent.onEvent(BaseApplication.getHostContext(), eventName, coefficient, new HashMap<String, Object>(tdValues));
                    }
                } break;
                case "pageResume": {
                    Map<String, String> params = new HashMap<>();
                    String pageId = extras.getString("pageId");
                    // pageId is left out of the parameter map because it is passed to
                    // trackPageResume separately.
                    for (String key : keys) {
                        if (!TextUtils.equals(key, "pageId")) {
                            params.put(key, extras.getString(key));
                        }
                    }
                    params.put("is_travel", UserManager.getInstance().getTravelMode());
                    params.put("user_id", UserManager.getInstance().getUserId());
                    params.put("gender", UserManager.getInstance().getGender());

                    BoxTracker.trackPageResume(pageId, params);
                    // Only the p_plugin page is also forwarded to the TDHelper and TCAgent page
                    // start calls.
                    if (TextUtils.equals(pageId,"p_plugin")) {
                        LogUtil.logTagged("wp_test_td","onresume = ");
                        TDHelper.onActivityResumed(pageId);
                        TCAgent.onPageStart(BaseApplication.getHostContext(), pageId);
                    }
                }
                break;
                case "pagePause":
                    Map<String, String> dataparams = new HashMap<>();
                    String pageId = extras.getString("pageId");
                    for (String key : keys) {
                        if (!TextUtils.equals(key, "pageId")) {
                            dataparams.put(key, extras.getString(key));
                        }
                    }
                    dataparams.put("is_travel", UserManager.getInstance().getTravelMode());
                    dataparams.put("user_id", UserManager.getInstance().getUserId());
                    dataparams.put("gender", UserManager.getInstance().getGender());

                    // trackPagePause receives only the parameters. The page id is used for
                    // p_plugin forwarding alone.
                    BoxTracker.trackPagePause(dataparams);
                    if (TextUtils.equals(pageId,"p_plugin")) {
                        LogUtil.logTagged("wp_test_td","onpause = ");
                        TDHelper.onActivityPaused(pageId);
                        TCAgent.onPageEnd(BaseApplication.getHostContext(), pageId);
                    }
                    break;

            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns false, yet call still runs, since it needs no setup from this method.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
