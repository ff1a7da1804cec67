/*
 * Keeps the activity that hosts the web page this object is exposed to.
 */
package bridge;

import android.app.Activity;

/** Object exposed to web pages as window.JSObj; pages call no methods on it yet. */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
