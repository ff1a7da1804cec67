/*
 * Shows a screen with one button that sends a GET request to the relative path "wx/home/index"
 * through RetrofitHttpManager and reports the result. On success it shows a short toast and logs
 * the body; on failure it only logs the error message.
 */
package com.lannevel.box;

import ad.bridge.LogUtil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.ralmevo.center.R;

public class NetDemoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_demo);
        findViewById(R.id.tv_get_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrofitHttpManager
                        .get("wx/home/index")
                        .execute(new SimpleCallBack() {
                            @Override
                            public void onSuccess(Object response) {
                                // The response comes in as Object and is cast to String here, so a
                                // body of any other type throws ClassCastException.
                                showResponse((String) response);
                            }

                            @Override
                            public void onError(ApiException e) {
                                LogUtil.logTagged("netdemo","error:"+e.getMessage());
                            }

                            // A public helper on the anonymous callback that only onSuccess calls;
                            // the toast needs NetDemoActivity.this because inside the callback
                            // "this" is the callback.
                            public void showResponse(String response) {

                                Toast.makeText(NetDemoActivity.this, "请求成功", Toast.LENGTH_SHORT).show();
                                LogUtil.logTagged("netdemo","response:"+response);

                            }
                        });
            }
        });
    }
}
