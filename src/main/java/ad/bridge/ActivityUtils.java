/*
 * Small UI helpers: a process-wide click throttle and a dp-to-pixel conversion that defers to
 * DensityUtils.
 */
package ad.bridge;

import android.content.Context;
import android.os.SystemClock;

public final class ActivityUtils {

    private static final long CLICK_INTERVAL = 500;
    /**
     * Starting at minus the interval makes the first call's elapsed time at least 500, so the
     * first click always passes.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    private ActivityUtils() {
    }

    /** True when the previous accepted click was less than 500 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click: clicks at 0, 300 and 600 ms give false, true, false.
        if (elapsed >= 0 && elapsed < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
