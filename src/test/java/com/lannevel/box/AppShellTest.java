/*
 * Robolectric tests of the app shell: application startup, the first-launch agreement dialog on
 * WelcomeActivity, invite links for a logged-in user, and the network demo screen. ServerRule
 * gives each test a fresh local server with the API host pointed at it and no user logged in.
 * Results are read back through PreferenceUtils from the file_user_data and file_temp_data stores,
 * and through the activity started next.
 */
package com.lannevel.box;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.lannevel.box.ui.activity.HomeActivity;
import com.lannevel.box.ui.activity.LoginNewActivity;
import com.ralmevo.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ad.bridge.ActivityHolder;
import ad.bridge.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * JUnit runs the rule's before and after around every test, which needs the field to be
     * public.
     */
    @Rule
    public final AccountTestSupport.ServerRule server = new AccountTestSupport.ServerRule();

    @Test
    public void appStartSetsHostContextAndTracksForegroundActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getHostContext());
        Activity activity = Robolectric.buildActivity(NetDemoActivity.class).setup().get();
        // setup drives NetDemoActivity to resumed, after which ActivityHolder must report that
        // same instance.
        assertSame(activity, ActivityHolder.getInstance().getActivity());
    }

    @Test
    public void firstLaunchAgreeStoresFlagAndRoutesToLogin() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reading is_first_enter with a default of true below means the check only passes if the
        // click stored false.
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Runs the work the click queued on the main looper before the preference and the next
        // activity are checked.
        AccountTestSupport.idle();
        assertFalse(PreferenceUtils.getBoolean("file_user_data", "is_first_enter", true));
        assertEquals(LoginNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchDisagreeClosesAndAsksAgainNextTime() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AccountTestSupport.idle();
        assertTrue(activity.isFinishing());
        // The flag still reads true and no activity was started, so the agreement dialog is due
        // again on the next launch.
        assertTrue(PreferenceUtils.getBoolean("file_user_data", "is_first_enter", true));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inviteLinkIsSavedAndLoggedInUserGoesHome() throws Exception {
        // Logging in first and storing is_first_enter as false skip the agreement dialog, so
        // WelcomeActivity routes straight on.
        AccountTestSupport.login();
        PreferenceUtils.putBoolean("file_user_data", "is_first_enter", false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huihaowan://invite?code=AB12"));
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        assertEquals("AB12", PreferenceUtils.getString("file_temp_data", "key_temp_invite_code", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void netDemoGetToastsOnSuccess() throws Exception {
        NetDemoActivity activity = Robolectric.buildActivity(NetDemoActivity.class).setup().get();
        activity.findViewById(R.id.tv_get_request).performClick();
        // The request is answered off the main thread, so waitFor keeps idling the looper until
        // the toast with this text appears.
        waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
