/*
 * Shows a login screen whose only sign-in path sends an authorization request through the WeChat
 * OpenSDK, along with a close button and an agreement line whose two titles each open a web page.
 * onCreate builds the views, wires the clicks, registers the app id with the IWXAPI and starts two
 * receivers. A system broadcast receiver re-registers the app id whenever the refresh broadcast
 * arrives. A local receiver finishes the screen when a LOGIN_SUCCESS broadcast comes in. Nothing
 * in this class sends that broadcast or reads the authorization result, so the screen closes only
 * when another component posts it. onDestroy removes both receivers.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.StatsReporter;
import org.greenrobot.eventbus.EventBus;
import ad.bridge.LogUtil;
import ad.bridge.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralmevo.center.R;

import java.util.HashMap;

public class LoginNewActivity extends AppBoxBaseActivity implements View.OnClickListener {
    /**
     * Serves both as the local broadcast action to register for and as the value the receiver
     * compares against, so senders must use exactly this string as the intent action.
     */
    public static final String LOGIN_SUCCESS = "login_success";

    private RelativeLayout weixinLoginLayout;
    /* 用户协议提示 */
    private TextView agreeText;
    /* 关闭按钮 */
    private ImageView closeButton;
    /**
     * Both titles are found by searching agreementSentence for them, so each must stay a substring
     * of that sentence or its clickable span can't be placed.
     */
    private final String agreementTitle = "《示例应用用户服务协议》";
    private final String privacyTitle = "《隐私政策》";
    private final String agreementSentence = "使用即为同意" + agreementTitle + "和" + privacyTitle;
    /* 微信相关 */
    private IWXAPI wxApi;
    /**
     * The same id is passed to createWXAPI and to every registerApp call, including the
     * re-registration in the refresh receiver.
     */
    private String wxAppId = "YOUR_WX_APP_ID";
    /**
     * Kept so onDestroy can unregister it; it stays null until initWxApi has run.
     */
    private BroadcastReceiver wxRefreshReceiver;
    /**
     * The instance passed to unregisterReceiver must be the one that was registered, so it is
     * stored when it is created.
     */
    private LoginSuccessReceiver loginSuccessReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login_new );
        // initViews must run before initListeners because listeners are set on the views it finds.
        // initWxApi must run before any tap, because loginWithWeixin dereferences wxApi.
        initViews();
        initListeners();
        initWxApi();
        setLoginReceiverEnabled( true );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        weixinLoginLayout = findViewById( R.id.rl_weixin_login );
        agreeText = findViewById( R.id.tv_agree );
        closeButton = findViewById( R.id.iv_close );
        // Listeners are matched to titles by position: the first opens the service agreement URL
        // and the second the privacy policy URL, both in X5WebViewActivity through the "url"
        // extra.
        setTextHighLightWithClick( agreeText, agreementSentence, new String[]{agreementTitle, privacyTitle},
                getResources().getColor( R.color.color_24AAF3 ), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity( new Intent( LoginNewActivity.this, X5WebViewActivity.class ).putExtra( "url",
                                getResources().getString( R.string.app_service_agreement_url ) ) );
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity( new Intent( LoginNewActivity.this, X5WebViewActivity.class ).putExtra( "url",
                                getResources().getString( R.string.app_privacy_policy_url ) ) );
                    }
                } );

    }

    private void initListeners() {
        weixinLoginLayout.setOnClickListener( this );
        closeButton.setOnClickListener( this );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.iv_close:
            finish();
            break;
        case R.id.rl_weixin_login:
            loginWithWeixin();
            break;
        default:
            break;
        }
    }

    /**
     * 微信登录
     */
    private void loginWithWeixin() {
        // When the app is missing, a toast asks the user to install it and no request is sent.
        boolean canWX = wxApi.isWXAppInstalled();
        if (canWX) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; state is a fixed string sent with every request.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            boolean wxSend = wxApi.sendReq( req );
            // Logs only whether sendReq accepted the request; the authorization result never
            // reaches this method.
            LogUtil.logTagged( "user1=", wxSend + "" );
        } else {
            Toast.makeText( this, "请安装微信", Toast.LENGTH_LONG ).show();
        }

        // Fires on every tap of the login row with an empty attribute map, whether or not a
        // request went out.
        StatsReporter.trackEvent( "login", new HashMap<String, String>() );
    }

    protected void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI( this, wxAppId, true );
        wxApi.registerApp( wxAppId );
        registerWxRefreshReceiver();
    }

    private void registerWxRefreshReceiver() {
        wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-registers the same app id each time the refresh broadcast is received.
                wxApi.registerApp( wxAppId );
            }
        };
        // Registered on the activity context, which is why onDestroy unregisters it.
        registerReceiver( wxRefreshReceiver, new IntentFilter( "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP" ) );
    }

    /**
     * 设置文字部分点击事件
     */

    public void setTextHighLightWithClick(TextView textView, String text, String clickTexts[], int clickcolor,
            final View.OnClickListener... listeners) {
        // Returns without changing the view when any input is missing or empty. Otherwise each
        // clickTexts[i] is paired with listeners[i], so listeners needs at least as many entries
        // as clickTexts.
        if (textView == null || TextUtils.isEmpty( text ) || clickTexts == null || clickTexts.length == 0) {
            return;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder( text );
        for (int i = 0; i < clickTexts.length; i++) {
            // A final copy of the index is needed so the anonymous span can capture it.
            final int j = i;
            String clickText = clickTexts[i];
            // Only the first occurrence is styled. For agreementSentence the service title starts
            // at 6, after the six characters of 使用即为同意, and ends at 18 (twelve characters). The
            // privacy title follows 和, so it spans 19 to 25.
            int start = text.indexOf( clickText );
            int end = start + clickText.length();
            final ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listeners[j].onClick( widget );
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the underline ClickableSpan would draw; the colour comes from the
                    // ForegroundColorSpan set below.
                    ds.setUnderlineText( false );
                }

            };
            sb.setSpan( span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            sb.setSpan( new StyleSpan( Typeface.BOLD ), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
            sb.setSpan( new ForegroundColorSpan( clickcolor ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            sb.setSpan( new BackgroundColorSpan( getResources().getColor( R.color.white ) ), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        textView.setText( sb );
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpans.
        textView.setMovementMethod( LinkMovementMethod.getInstance() );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxRefreshReceiver != null) {
            unregisterReceiver( wxRefreshReceiver );
        }
        setLoginReceiverEnabled( false );
    }

    @Override
    public String getPageName() {
        return "";
    }

    /**
     * Any exception during registration or unregistration is swallowed, and the screen then simply
     * doesn't auto-finish.
     */
    private void setLoginReceiverEnabled(boolean isEnabled) {
        try {
            if (isEnabled) {
                // A fresh receiver is created on each enable and stored so the disable call can
                // unregister that same instance.
                loginSuccessReceiver = new LoginSuccessReceiver();
                LocalBroadcastManager.getInstance( getApplicationContext() )
                        .registerReceiver( loginSuccessReceiver, new IntentFilter( LOGIN_SUCCESS ) );
            } else {
                LocalBroadcastManager.getInstance( getApplicationContext() ).unregisterReceiver( loginSuccessReceiver );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Kept as an inner, non-static class so that finish() closes the enclosing activity.
     */
    class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter only admits LOGIN_SUCCESS; a null
            // intent or action is ignored.
            if (intent != null && intent.getAction() != null && StringUtils.isEqual( LOGIN_SUCCESS, intent.getAction() )) {
                Log.d("111111", "onReceive finish");
                finish();
            }
        }
    }
}
