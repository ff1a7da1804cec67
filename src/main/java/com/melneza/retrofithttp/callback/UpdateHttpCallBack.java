package com.melneza.retrofithttp.callback;

import ad.bridge.AppContext;
import ad.bridge.LogUtil;
import bridge.StringUtils;

import android.widget.Toast;

import org.json.JSONObject;

public abstract class UpdateHttpCallBack<T,K> extends SimpleCallBack<T> {

    public void onSuccess(T response,K content) {
        try {
            String jsonStr = response.toString();
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String msg = jsonObject.optString("msg");
            if (dataObject != null) {
                int code = dataObject.optInt("code");
                if (code != 1600 && code < 1600 && code >= 1550) {
                    if (StringUtils.isNotEmpty(msg)) {
                        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logTagged("bobge","BaseSimpleCallBack error:"+e.getMessage());
        }
    }


}
