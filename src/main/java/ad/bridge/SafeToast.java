/*
 * Shows toasts through static state shared by all calls: the last text and the time of the last
 * throttled show. Reflection handles on the toast's internal objects are resolved once when the
 * class loads. On API 25, hookHandler swaps the toast's internal handler for a SafeHandler before
 * show().
 */
package ad.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

// 相同内容直接显示，不同内容两秒内只显示一次；API 25 下吞掉 Toast 内部 Handler 分发消息时的异常
public class SafeToast {
    private static Field tnField;
    private static Field handlerField;
    private static String lastMessage;
    private static long lastShowTime;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the toast's original handler. Messages dispatch here, handleMessage forwards them to
     * the original, and any exception thrown during dispatch is caught. The no-argument Handler
     * constructor binds to the calling thread's Looper.
     */
    static class SafeHandler extends Handler {
        private Handler target;

        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    public static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            // Replaces the handler inside the toast's internal object, so the wrapper only affects
            // this toast instance.
            handlerField.set(tn, new SafeHandler(preHandler));
        } catch (Exception e) {
        }
    }

    public static void show(Context context, CharSequence message, int duration) {
        if (StringUtils.isEqual(lastMessage, message.toString())) {
            // N_MR1 is API 25, the only level that gets the wrapped handler.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                final Toast toast = Toast.makeText(context, message, duration);
                SafeToast.hookHandler(toast);
                toast.show();
            } else {
                Toast.makeText(context, message, duration).show();
            }
        } else {
            // With the last throttled show at t=0, a new text at t=1000 is dropped because 1000 is
            // not over 2000. lastMessage still updates below, so showing that same text again goes
            // through the first branch immediately.
            if (System.currentTimeMillis() - lastShowTime > 2000) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    final Toast toast = Toast.makeText(context, message, duration);
                    SafeToast.hookHandler(toast);
                    toast.show();
                } else {
                    Toast.makeText(context, message, duration).show();
                }
                // Only throttled shows refresh this time; repeats of the same text leave it
                // unchanged.
                lastShowTime = System.currentTimeMillis();
            }
        }
        lastMessage = message.toString();
    }

}
