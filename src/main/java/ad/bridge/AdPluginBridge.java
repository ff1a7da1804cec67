/*
 * Starts one background HandlerThread when the class loads and exposes its Handler statically, so
 * posted work runs off the main thread, one task at a time, in order.
 */
package ad.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/** Holds the context of the ad plugin side; its handler runs on a background looper. */
public class AdPluginBridge {
    public static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("AdPluginBridge");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private final Context context;

    public AdPluginBridge(Context context) {
        this.context = context;
    }
}
