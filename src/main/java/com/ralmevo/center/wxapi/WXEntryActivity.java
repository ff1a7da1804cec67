/*
 * Serves as the activity that the WeChat SDK opens to deliver the results of share and login
 * requests. Each launch intent or new intent goes to the SDK's handleIntent, which calls back
 * onReq or onResp on this activity. A successful login response hands its authorization code to
 * UserManager, whose listener either opens HomeActivity and broadcasts "login_success" locally, or
 * shows the failure message. Every path through onResp ends with the activity finishing itself.
 */
package com.ralmevo.center.wxapi;

import ad.bridge.LogUtil;
import ad.bridge.UserManager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.ui.activity.HomeActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralmevo.center.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Used for both createWXAPI and registerApp, so the two calls always get the same id.
     */
    private String appId = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWxApi();

        // The portrait lock is applied only below Android 8.0 (API 26); on later versions the
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    protected void initWxApi() {
        // The api object has to be created here, because onNewIntent calls handleIntent on it
        // without a null check.
        api = WXAPIFactory.createWXAPI(this, appId, true);

        api.registerApp(appId);
        try {
            // Exceptions are printed and swallowed, so an intent that fails to parse produces no
            // callback, and nothing then finishes the activity.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent on the next line return it; without this, the
        // original launch intent would be handled again.
        this.setIntent(intent);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type falls through to break, so requests from WeChat are accepted but
        // ignored.
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//activity方式响应消息的结果。
                finish();
            } else {
                // Any successful response that is not a send-message result is treated as a login
                // result; a response of another type would fail this cast with a
                // ClassCastException.
                String code = ((SendAuth.Resp) resp).code;
                LogUtil.logTagged("wxlogin_test", "ERR_OK");
                UserManager.getInstance().login(code, new UserManager.LoginResultListener() {
                    @Override
                    public void onLoginSuccess(String message, String answerDesc, String answerUrl) {
                        UserManager.getInstance().setLoginListener(null);

                        Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                        startActivity(intent);
                        LogUtil.logTagged("wxlogin_test", "success = " + message);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this.getApplicationContext()).sendBroadcast(new Intent().setAction("login_success"));
                        WXEntryActivity.this.finish();
                    }

                    @Override
                    public void onLoginFailed(int code, String message) {
                        UserManager.getInstance().setLoginListener(null);

                        LogUtil.logTagged("wxlogin_test", "onFailed = " + message + ";code = " + code);
                        // Uses the host application's context instead of the activity, which the
                        // finish() call at the end of onResp may already have closed.
                        Toast.makeText(BaseApplication.getHostContext(), message, Toast.LENGTH_SHORT).show();
                        WXEntryActivity.this.finish();
                    }
                });
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            Toast.makeText(this, R.string.errcode_unsupported, Toast.LENGTH_LONG).show();
            break;
        default:
            Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
            break;
        }
        // Runs after every branch, so the activity closes after each error toast, and in the login
        // case as soon as login() returns, possibly before either callback has run.
        finish();
    }
}
