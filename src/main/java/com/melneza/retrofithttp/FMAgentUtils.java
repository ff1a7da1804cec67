/*
 * Starts the FMAgent SDK once a non-empty info string is known, and forwards the value the SDK
 * reports to the server. initFMAgent registers a callback. When onEvent fires, the value is kept
 * in the static blackBox and posted as JSON, together with the info string, to the BLACK_BOX
 * endpoint. Start-up failures are only logged and failed posts are ignored, so callers get no
 * signal either way.
 */
package com.melneza.retrofithttp;

import ad.bridge.LogUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

public class FMAgentUtils {
    /**
     * Holds the last value delivered by the FMAgent callback; it stays empty until onEvent has run
     * at least once.
     */
    public static String blackBox = "";
    public static String ACTION_ACTIVATE = "activate";
    public static String ACTION_LOGIN = "login";
    public static String ACTION_BIND = "bind";

    public static void initFMAgent(Context context,String tongdunInfo) {
        try {
            // With no info string there is nothing to pair with the callback value, so the SDK is
            // not started at all.
            if (TextUtils.isEmpty(tongdunInfo)){
                return;
            }
            LogUtil.logTagged("bobge","initWithCallback");
            FMAgent.initWithCallback(context, FMAgent.ENV_PRODUCTION, new FMCallback() {
                @Override
                public void onEvent(final String s) {
                    blackBox = s;
                    LogUtil.logTagged("bobge","initFMAgent black_box="+s);
                    JSONObject jsonObject = new JSONObject();
                    // If a put fails, one or both keys are left out, yet the object is still
                    // serialised and posted.
                    try {
                        jsonObject.put("black_box", s);
                        jsonObject.put("tongdun_info", tongdunInfo);
                    } catch (Exception e) {
                    }
                    String json = jsonObject.toString();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
                    // The body has the shape {"black_box": value, "tongdun_info": info}; the
                    // response content is not inspected, and onSuccess only logs.
                    RetrofitHttpManager.post(UrlConstants.BLACK_BOX).requestBody(body)
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(String res) {
                                    LogUtil.logTagged("bobge","initFMAgent onSuccess");
                                }

                                @Override
                                public void onError(ApiException e) {
                                }
                            });
                }
            });
        } catch (final Exception e) {
            LogUtil.logTagged("bobge","FMAgent.init"+e.getMessage());
            e.printStackTrace();
        }
    }
}
