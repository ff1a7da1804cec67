/*
 * Shows the server's top-level "msg" as a short toast when the reply's data.code falls within a
 * fixed band.
 */
package com.melneza.retrofithttp.callback;

import com.lannevel.box.BaseApplication;
import ad.bridge.LogUtil;
import ad.bridge.StringUtils;

import android.widget.Toast;

import org.json.JSONObject;

public abstract class UpdateHttpCallBack<T,K> extends SimpleCallBack<T> {

    /**
     * Takes a second argument, so it overloads rather than overrides SimpleCallBack's
     * onSuccess(T); callers must invoke this form explicitly.
     */
    public void onSuccess(T response,K content) {
        try {
            String jsonStr = response.toString();
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String msg = jsonObject.optString("msg");
            if (dataObject != null) {
                int code = dataObject.optInt("code");
                // Accepts exactly codes 1550 through 1599: 1560 shows a toast, while 1600 and 1549
                // do not. A missing code reads as 0 and shows nothing.
                if (code != 1600 && code < 1600 && code >= 1550) {
                    if (StringUtils.isNotEmpty(msg)) {
                        Toast.makeText(BaseApplication.getHostContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logTagged("bobge","BaseSimpleCallBack error:"+e.getMessage());
        }
    }


}
