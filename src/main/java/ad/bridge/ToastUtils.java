package ad.bridge;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 * 
 */
public class ToastUtils {

	private static Toast toast;
	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            内容
	 * @param duration
	 *            时长
	 */
	public static void show(Context context, String message, int duration) {
		if (context == null) {
			return;
		}

		// One Toast is reused so a new message replaces the one showing. The application context
		// keeps the static field from holding an Activity.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message,duration);
		} else {
			toast.setText(message);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
