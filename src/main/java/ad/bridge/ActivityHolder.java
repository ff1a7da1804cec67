/*
 * Keeps the activity most recently created or resumed, so code without a context can reach one.
 * The reference is weak, so a finished activity can still be collected, and every read and write
 * goes through the instance's lock.
 */
package ad.bridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Remembers the last created or resumed activity; registered by BaseApplication. */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    private static final ActivityHolder INSTANCE = new ActivityHolder();
    private WeakReference<Activity> current;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public synchronized Activity getActivity() {
        // Null before any callback has run, and after the held activity is destroyed or collected.
        return current == null ? null : current.get();
    }

    private synchronized void setActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Compared by identity: destroying an older activity after a newer one resumed leaves the
        // newer one held.
        if (getActivity() == activity) {
            current = null;
        }
    }
}
