// Stands in for ImmersionBar's com.gyf.immersionbar.ImmersionBar (not served for the support library).
package ad.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;

public class ImmersionBarHelper {

    private final Fragment fragment;

    private ImmersionBarHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImmersionBarHelper with(Fragment fragment) {
        return new ImmersionBarHelper(fragment);
    }

    /** Makes the status bar transparent (API 21 and later). */
    public void init() {
        Activity activity = fragment.getActivity();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only colors the status bar; ImmersionBar's init also sets system-UI flags.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
