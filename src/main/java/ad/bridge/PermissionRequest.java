/*
 * Runs a builder-style runtime permission request and routes the outcome to methods on the target
 * that carry an annotation with a matching request code. A caller chains with(activity),
 * permissions() and requestCode(), then calls request(), which asks only for permissions not yet
 * granted. Below API 23, or when nothing is missing, the MethodPriority handler runs at once. The
 * host must pass its own result callback to onRequestPermissionsResult, which picks
 * MethodPriority, MethodDelay or MethodOrder. Handlers are found among public methods and called
 * with no arguments.
 */
package ad.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求类
 */
public class PermissionRequest {
    /**
     * Must be an Activity or a support Fragment; any other type reaches the
     * IllegalArgumentException in requestPermissions.
     */
    private Object target;
    private String[] permissions;
    /**
     * Compared against the requestCode of the handler annotations to pick which method runs.
     */
    private int requestCode;

    private PermissionRequest(Object target) {
        this.target = target;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... val) {
        this.permissions = val;
        return this;
    }

    public PermissionRequest requestCode(int val) {
        this.requestCode = val;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        requestPermissions(target, requestCode, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Object target, int requestCode, String[] permissions) {
        LogUtil.logTagged("bobge", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // Before API 23 permissions are granted at install time, so the granted handler runs
        // without any check.
        if (!PermissionUtils.needsRuntimePermission()) {
            invokeGranted(target, requestCode);
            return;
        }
        // Only missing permissions are requested. If the activity cannot be resolved, the list is
        // empty and the granted handler runs instead.
        List<String> deniedPermissionsT = PermissionUtils.getDeniedPermissions(PermissionUtils.getActivity(target), permissions);
        LogUtil.logTagged("bobge", "deniedPermissionsT:" + deniedPermissionsT.size());
        if (deniedPermissionsT.size() > 0) {
            if (target instanceof Activity) {
                ((Activity) target).requestPermissions(deniedPermissionsT.toArray(new String[deniedPermissionsT.size()]), requestCode);
            } else if (target instanceof android.support.v4.app.Fragment) {
                ((Fragment) target).requestPermissions(deniedPermissionsT.toArray(new String[deniedPermissionsT.size()]), requestCode);
            } else {
                throw new IllegalArgumentException(target.getClass().getName() + " is not supported");
            }
        } else {
            invokeGranted(target, requestCode);
        }
    }

    /**
     * Any exception raised while dispatching is logged and not rethrown into the activity's
     * callback.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            dispatchResult(activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            LogUtil.logTagged("bobge", "onRequestPermissionsResult error:" + e.getMessage());
        }
    }

    private static void dispatchResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissionsT = new ArrayList<>();
        // permissions and grantResults are parallel arrays. For example, [CAMERA, RECORD_AUDIO]
        // with [GRANTED, DENIED] yields [RECORD_AUDIO]. An empty grantResults array yields no
        // denials and so runs the granted handler.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String permission = permissions[i];
                deniedPermissionsT.add(permission);
            }
        }

        LogUtil.logTagged("bobge", "deniedPermissions.size()=" + deniedPermissionsT.size());

        if (deniedPermissionsT.size() > 0) {
            // If at least one denied permission can no longer be asked, the MethodDelay handler
            // runs; otherwise the MethodOrder handler runs so the caller can explain and ask
            // again.
            if (PermissionUtils.hasNeverAskAgain(PermissionUtils.getActivity(target), deniedPermissionsT)) {
                invokeDenied(target,requestCode);
            }else{
                invokeRationale(target,requestCode);
            }
        } else {
            invokeGranted(target, requestCode);
        }

    }

    private static void invokeGranted(Object target, int requestCode) {
        // MethodPriority marks the handler for the all-granted outcome.
        Method method = PermissionUtils.findAnnotatedMethod(target.getClass(), MethodPriority.class, requestCode);
        invoke(target, method);
    }

    private static void invokeRationale(Object target, int requestCode) {
        Method method = PermissionUtils.findAnnotatedMethod(target.getClass(), MethodOrder.class, requestCode);
        invoke(target, method);
    }

    private static void invokeDenied(Object target, final int requestCode) {
        Method method = PermissionUtils.findAnnotatedMethod(target.getClass(), MethodDelay.class, requestCode);
        invoke(target, method);
    }

    private static void invoke(Object target, Method method) {
        invokeMethod(target, method);
    }

    /**
     * If no annotated method matched, nothing is called. Exceptions thrown inside a handler arrive
     * wrapped in InvocationTargetException and are printed, not propagated.
     */
    private static void invokeMethod(Object target, Method method, Object... args) {
        if (null != method) {
            try {
                LogUtil.logTagged("bobge", "executeMethodWithParam:" + method.getName() + "activity=" + target.getClass().getName());

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
