/*
 * Robolectric tests drive the login screen and the WeChat auth callback activity, with
 * AccountTestSupport.ServerRule applied around every test. Screen tests build LoginNewActivity,
 * click views or text spans, then check the toast, the started intent or whether the activity is
 * finishing. Auth tests pass hand-built SendAuth.Resp objects to WXEntryActivity.onResp. The login
 * that follows completes asynchronously, so these tests poll with waitFor before they read the
 * shared UserManager singleton and PreferenceUtils to confirm the account was kept.
 */
package com.lannevel.box.ui.activity;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lannevel.box.AccountTestSupport;
import com.ralmevo.center.R;
import com.ralmevo.center.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ad.bridge.PreferenceUtils;
import ad.bridge.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @Rule
    public final AccountTestSupport.ServerRule server = new AccountTestSupport.ServerRule();

    /**
     * Builds the object that onResp receives, setting only errCode and code so every other field
     * keeps its default. errCode picks the branch onResp takes, and code is the authorization code
     * it logs in with; the tests below pass null for the error cases and "" for the refused case.
     */
    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void wechatButtonWithoutWechatToasts() {
        LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // The test environment has no WeChat package installed, so the click takes the
        // not-installed branch and shows a toast instead of starting authorization.
        activity.findViewById(R.id.rl_weixin_login).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLinksOpenWebView() {
        LoginNewActivity activity = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        TextView agree = activity.findViewById(R.id.tv_agree);
        // The test relies on spans[0] being the service agreement link and spans[1] the privacy
        // policy link, matching the order of urls below.
        ClickableSpan[] spans = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        int[] urls = {R.string.app_service_agreement_url, R.string.app_privacy_policy_url};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(agree);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(X5WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(activity.getString(urls[i]), started.getStringExtra("url"));
        }
    }

    @Test
    public void closeAndLoginBroadcastFinishLoginScreen() {
        LoginNewActivity closed = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
        LoginNewActivity other = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // LocalBroadcastManager is one instance per application, so sending through another
        // activity still reaches the receiver the open login screen registered; idle() then lets
        // the queued delivery run before the check.
        LocalBroadcastManager.getInstance(other).sendBroadcast(new Intent(LoginNewActivity.LOGIN_SUCCESS));
        AccountTestSupport.idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void wechatAuthLogsInOpensHomeAndBroadcasts() throws Exception {
        // A one-element array lets the anonymous receiver set a flag that the waitFor lambda can
        // read.
        final boolean[] broadcast = new boolean[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("login_success"));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onResp(authResp(BaseResp.ErrCode.ERR_OK, "wx-code"));
        // The broadcast marks the end of the asynchronous login, so once it arrives the home
        // screen has been started and the account can be checked.
        waitFor(() -> broadcast[0]);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("玩家", UserManager.getInstance().getNickName());
        // The uid saved in preferences must equal the in-memory user id, which shows the account
        // was written out and not only held in memory.
        assertEquals(UserManager.getInstance().getUserId(), PreferenceUtils.getString("file_user_account_data", "key_user_account_uid", null));
    }

    @Test
    public void refusedLoginShowsServerMessage() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // An empty code is refused, and the server's own message must appear as the toast, with no
        // screen started and the user still logged out.
        activity.onResp(authResp(BaseResp.ErrCode.ERR_OK, ""));
        waitFor(() -> "missing code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void wechatErrorCodesToastAndFinish() {
        // Each row pairs a WeChat error code with the string resource expected as the toast;
        // ERR_COMM is expected to give the unknown-error text.
        int[][] cases = {{BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel}, {BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny},
                {BaseResp.ErrCode.ERR_UNSUPPORT, R.string.errcode_unsupported}, {BaseResp.ErrCode.ERR_COMM, R.string.errcode_unknown}};
        for (int[] c : cases) {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            // These branches toast and finish right away, so the toast and isFinishing are read
            // without waiting.
            activity.onResp(authResp(c[0], null));
            assertEquals(activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    /** Login success is reported once, and only after the account is stored. */
    @Test
    public void loginReportsSuccessOnceWithAccountStored() throws Exception {
        // Success adds 1 and failure adds 100, so only a single success with no failure leaves
        // exactly 1; for example, a success followed by a failure would leave 101.
        final int[] calls = new int[1];
        final String[] avatarAtCallback = new String[1];
        UserManager.getInstance().login("wx-code", new UserManager.LoginResultListener() {
            @Override
            public void onLoginSuccess(String message, String answerDesc, String answerUrl) {
                calls[0]++;
                // The avatar is read inside the callback, so the later assertion proves the
                // account was already stored when success was reported.
                avatarAtCallback[0] = UserManager.getInstance().getAvatarUrl();
            }

            @Override
            public void onLoginFailed(int code, String message) {
                calls[0] += 100;
            }
        });
        waitFor(() -> calls[0] > 0);
        assertEquals(1, calls[0]);
        assertTrue(avatarAtCallback[0].endsWith("/files/avatar.png"));
    }
}
