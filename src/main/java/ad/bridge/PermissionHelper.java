/*
 * Sends the user to the system settings page for this package.
 */
package ad.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionHelper {

    /** Opens this app's system "App info" page, where permissions can be granted by hand. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // If no app handles the settings intent, the exception is swallowed and nothing opens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
