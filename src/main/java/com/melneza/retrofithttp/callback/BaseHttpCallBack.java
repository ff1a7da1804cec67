/*
 * Inspects every successful reply for a server-sent info value that switches on FMAgent. onSuccess
 * parses the response's toString() as JSON. If data.tongdun_info is non-empty, it runs
 * FMAgentUtils.initFMAgent on a new thread, which keeps the SDK start and its upload off the
 * caller's thread.
 */
package com.melneza.retrofithttp.callback;

import com.lannevel.box.BaseApplication;
import ad.bridge.LogUtil;

import android.text.TextUtils;

import com.melneza.retrofithttp.FMAgentUtils;
import com.melneza.retrofithttp.utils.ThreadPriorityFactory;

import org.json.JSONObject;

public abstract  class BaseHttpCallBack<T> extends SimpleCallBack<T> {
    @Override
    public void onSuccess(T response) {
        try {
            String jsonStr = response.toString();
            // A reply that is not a JSON object, or that lacks a "data" object, throws here; the
            // catch logs it and onSuccess returns with no further effect.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject!=null){
                final String tongdun_info = dataObject.optString("tongdun_info");
                LogUtil.logTagged("bobge","tongdun_info="+tongdun_info);
                // Every reply carrying the field starts another thread and another initialisation.
                if (!TextUtils.isEmpty(tongdun_info)){
                    ThreadPriorityFactory.newThread("initFMAgent", new Runnable() {
                        @Override
                        public void run() {
                            FMAgentUtils.initFMAgent(BaseApplication.getHostContext(),tongdun_info);
                        }
                    })
                            .start();
                }
            }
        } catch (Exception e) {
            LogUtil.logTagged("bobge","BaseSimpleCallBack error:"+e.getMessage());
        }
    }
}
