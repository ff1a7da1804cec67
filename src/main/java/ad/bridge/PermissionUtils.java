/*
 * Provides the static helpers behind PermissionRequest and PermissionReporter. They decide whether
 * runtime checks apply, resolve an Activity from a target, and sort permissions into denied,
 * rationale and never-ask-again groups through ActivityCompat. They also find a handler method by
 * annotation type and request code. The check methods treat a null activity as "nothing to report"
 * and swallow exceptions, returning whatever was gathered before the failure.
 */
package ad.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 */
public final class PermissionUtils {
    /**
     * 是否需要动态请求权限
     */
    public static boolean needsRuntimePermission() {
        // Runtime permission checks exist from API 23 (M) onward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A support Fragment yields its host activity, which is null while detached; any other type
     * yields null.
     */
    public static Activity getActivity(Object object) {
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof Activity) {
            return (Activity) object;
        }

        return null;
    }

    /**
     * 获取未授予的权限
     */

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        // The returned list is never null; a null activity gives an empty list.
        List<String> deniedPermissions = new ArrayList<>();

        if (activity == null) {
            return deniedPermissions;
        }

        // An exception mid-loop ends the scan, so the permissions collected before it are still
        // returned.
        try {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Exception e) {
        }

        return deniedPermissions;
    }

    /**
     * 获取未授予且需要显示说明的权限
     */

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getRationalePermissions(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        if (activity == null) {
            return deniedPermissions;
        }
        try {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Denied with a rationale means the user refused but the app may still ask
                    // again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        deniedPermissions.add(permission);
                    }
                }
            }
        } catch (Exception e) {
        }

        return deniedPermissions;
    }

    /**
     * 是否拥有拒绝后不在提示的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasNeverAskAgain(Activity activity, List<String> permissions) {
        // With no activity, no permission counts as never-ask-again, which sends PermissionRequest
        // to the rationale handler.
        if (activity == null) {
            return false;
        }
        try {
            for (String permission : permissions) {
                LogUtil.logTagged("bobge", "hasNeverAskAgainPermission:" + permission);
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // PermissionRequest calls this after a denial, where a still-denied permission
                    // with no rationale can no longer be asked. The first such permission ends the
                    // search.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * find method with the given annotation and request code
     *
     * @param clazz   class
     * @param cls     annotation
     * @param request request code
     * @return target method
     */
    public static <A extends Annotation> Method findAnnotatedMethod(Class clazz, final Class<A> cls, final int request) {
        // getMethods returns public methods, including inherited ones, in no set order. A handler
        // must therefore be public, and the first match found wins.
        final Method[] methods = clazz.getMethods();

        for (Method method : methods) {
            // The isAnnotationPresent check guarantees that getAnnotation in matchesAnnotation is
            // not null.
            if (method.isAnnotationPresent(cls) && matchesAnnotation(method, cls, request)) {
                return method;
            }
        }

        return null;
    }

    /**
     * matches the annotation handler
     *
     * @param method       current method
     * @param clazz        the annotation
     * @param requestValue request code
     * @return is or not
     */
    public static boolean matchesAnnotation(final Method method, final Class clazz, final int requestValue) {

        // Each of the three annotation types is read for its requestCode. Any other annotation
        // class returns false, so findAnnotatedMethod returns null for it.
        if (clazz.equals(MethodOrder.class)) {
            final int value = method.getAnnotation(MethodOrder.class).requestCode();
            return requestValue == value;
        } else if (clazz.equals(MethodPriority.class)) {
            final int value = method.getAnnotation(MethodPriority.class).requestCode();
            return requestValue == value;
        } else if (clazz.equals(MethodDelay.class)) {
            final int value = method.getAnnotation(MethodDelay.class).requestCode();
            return requestValue == value;
        }
        return false;
    }
}
