/*
 * Reports analytics events and page resume and pause from any process of the app. In the main
 * process, common user fields are added to the caller's map and the call goes to BoxTracker, with
 * events also sent to TCAgent. In any other process, the name and fields are packed into a Bundle
 * and passed through ProviderCaller to the MessageCoreProvider URI with the method
 * "box_tracker_cross_process". Every call then logs the name and fields, so data must not be null.
 */
package ad.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melneza.baseutils.GlobalConfig;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.provider.MessageCoreProvider;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsReporter {
    private static final String TAG = "MultiProcessBoxTracker";

    /**
     * In the main process the common fields are written into the caller's own map; the forwarded
     * Bundle carries only the caller's fields plus type, event_name and need_td_upload, with no
     * common fields added here.
     */
    public static void trackEvent(String eventName, Map<String, String> data) {
        if (isMainProcess()) {
            addCommonParams(data);
            BoxTracker.trackEvent(eventName, data);
            // TCAgent gets a new Map<String, Object> copy of the fields and an empty label.
            TCAgent.onEvent(BaseApplication.getHostContext(), eventName, "", new HashMap<String, Object>(data));
        } else {
            Bundle bundle = new Bundle();
            // The fixed keys go in first, so a caller field named type, event_name or
            // need_td_upload overwrites them in the Bundle when the loop below runs.
            bundle.putString("type", "onEvent");
            bundle.putString("event_name", eventName);
            bundle.putString("event_name", eventName);
            bundle.putBoolean("need_td_upload", true);
            for (Map.Entry<String, String> e: data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            ProviderCaller.call(BaseApplication.getHostContext().getContentResolver(), Uri.parse(MessageCoreProvider.messageCoreUri), "box_tracker_cross_process", null, bundle);
        }
        LogUtil.logTagged(TAG, "eventName:::" + eventName + "   :parameters:::" + data.toString());
    }

    /**
     * pageName goes to BoxTracker in the main process and travels as the pageId key otherwise.
     */
    public static void trackPageResume(String pageName, Map<String, String> data) {
        if (isMainProcess()) {
            addCommonParams(data);
            BoxTracker.trackPageResume(pageName, data);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pageId", pageName);
            bundle.putString("type", "pageResume");
            for (Map.Entry<String, String> e: data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            ProviderCaller.call(BaseApplication.getHostContext().getContentResolver(), Uri.parse(MessageCoreProvider.messageCoreUri), "box_tracker_cross_process", null, bundle);
        }
        LogUtil.logTagged(TAG, "onPageResume:::" + pageName + "   :parameters:::" + data.toString());
    }

    public static void trackPagePause(String pageName, Map<String, String> data) {
        if (isMainProcess()) {
            addCommonParams(data);
            // Only the fields are passed to BoxTracker here; pageName reaches the forwarding path
            // and the log, not this call.
            BoxTracker.trackPagePause(data);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pageId", pageName);
            bundle.putString("type", "pagePause");
           for (Map.Entry<String, String> e: data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
           }
            ProviderCaller.call(BaseApplication.getHostContext().getContentResolver(), Uri.parse(MessageCoreProvider.messageCoreUri), "box_tracker_cross_process", null, bundle);
        }
        LogUtil.logTagged(TAG, "onPagePause:::" + pageName + "   :parameters:::" + data.toString());
    }

    /**
     * Adds four keys, overwriting any caller keys with the same names. A null argument is replaced
     * by a new local map that is dropped on return, so the caller gets nothing added.
     */
    private static void addCommonParams(Map<String, String> parameters) {
        if (null == parameters) {
            parameters  = new HashMap<>();
        }
        parameters.put("device_id", GlobalConfig.getInstance().getDeviceId());
        // is_travel is the string "true" or "false" from UserManager.getTravelMode.
        parameters.put("is_travel", UserManager.getInstance().getTravelMode());
        parameters.put("user_id", UserManager.getInstance().getUserId());
        parameters.put("gender", UserManager.getInstance().getGender());

    }

    /**
     * Scans the running app processes for a matching pid; returns null when ActivityManager is
     * unavailable, the list is null or empty, or no entry matches.
     */
    private static String getProcessName(final Context context, final int pid) {
        final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        if (runningAppProcessInfos != null && !runningAppProcessInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
                if (runningAppProcessInfo.pid == pid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Main means a process named exactly "com.ralmevo.center". Any other name, or null, takes
     * the forwarding path. The process list is queried on every call.
     */
    private static boolean isMainProcess() {
        final Context appContext = BaseApplication.getHostContext();
        final int pid = android.os.Process.myPid();
        final String processName = getProcessName(appContext, pid);
        LogUtil.logTagged(TAG, "processName=" + processName);
        return "com.ralmevo.center".equals(processName);
    }
}
