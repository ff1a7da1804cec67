/*
 * Sends denied runtime permissions to analytics as one comma-joined string under
 * "denied_permission". It resolves the current activity through ActivityHolder and uses
 * PermissionUtils to select the permissions. The never-ask-again case and the rationale case use
 * different event names.
 */
package ad.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionReporter {
    /**
     * When neverAskAgain is true, every still-denied permission is reported as a never-ask-again event.
     * Otherwise only those that would show a rationale are reported.
     */
    public static void reportDenied(boolean neverAskAgain, String[] permissions) {

        Map<String, String> paramMap = new HashMap<>();

        if (neverAskAgain) {
            // If the activity is null, PermissionUtils returns an empty list, not null, so the
            // event is still sent with an empty string.
            List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(ActivityHolder.getInstance().getActivity(), permissions);
            if (deniedPermissions == null) {
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Every name gets a trailing comma, so ["A", "B"] becomes "A,B,".
            for (int i = 0; i < deniedPermissions.size(); i++) {
                stringBuilder.append(deniedPermissions.get(i));
                stringBuilder.append(",");
            }
            paramMap.put("denied_permission", stringBuilder.toString());
            LogUtil.logTagged("bobge", "reportPermissionDenied:" + stringBuilder.toString());
            StatsReporter.trackEvent("b_denied_neveraskagain", paramMap);
        } else {
            // Keeps only permissions that are still not granted and for which the system would
            // show a rationale.
            List<String> rationalePermissions = PermissionUtils.getRationalePermissions(ActivityHolder.getInstance().getActivity(), permissions);
            if (rationalePermissions == null) {
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < rationalePermissions.size(); i++) {
                stringBuilder.append(rationalePermissions.get(i));
                stringBuilder.append(",");
            }
            paramMap.put("denied_permission", stringBuilder.toString());
            LogUtil.logTagged("bobge", "reportPermissionDenied2:" + stringBuilder.toString());
            StatsReporter.trackEvent("b_denied_permission", paramMap);
        }
    }
}
