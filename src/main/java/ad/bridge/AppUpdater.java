/*
 * Singleton that reports an outdated client: checkUpdate logs the event and shows a short toast
 * asking for an update.
 */
package ad.bridge;

import android.app.Activity;
import android.widget.Toast;

/** Tells the user the app is too old for the server (reply code 1600); the code names no update source. */
public class AppUpdater {

    private static final AppUpdater INSTANCE = new AppUpdater();

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public void checkUpdate(Activity activity) {
        LogUtil.logTagged("AppUpdater", "client version too old");
        // Toast.makeText needs a thread with a Looper, so call this from the UI thread.
        Toast.makeText(activity, "当前版本过低，请更新应用", Toast.LENGTH_SHORT).show();
    }
}
