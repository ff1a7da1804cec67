// Stand-in for the Tongdun SDK (FMAgent): logs the call and never produces a black box.
package cn.tongdun.android.shell;

import android.content.Context;
import android.util.Log;

import cn.tongdun.android.shell.inter.FMCallback;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    /** Logs env and returns; the callback is never called. */
    public static void initWithCallback(Context context, String env, FMCallback callback) {
        Log.i("FMAgent", "initWithCallback env=" + env);
    }
}
