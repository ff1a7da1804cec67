/*
 * Robolectric tests cover the nickname and group-name editor, the crop screen, the about screen
 * and the web view screen. Each test builds its activity from an intent that carries the extras
 * the screen reads, drives clicks or public callbacks, and then checks the result code and intent,
 * the toasts or the views. Saves that go through the server are awaited with waitFor. Setting the
 * api.host.override system property to an address where nothing listens forces the network-failure
 * path.
 */
package com.lannevel.box.ui.activity;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevel.box.AccountTestSupport;
import com.melneza.baseutils.GlobalConfig;
import com.ralmevo.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ad.bridge.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final AccountTestSupport.ServerRule server = new AccountTestSupport.ServerRule();

    /**
     * extra_source 0 selects the nickname editor with its 15-character limit, as the tests below
     * check, and original_name "abc" prefills the field, so the counter starts at "3/15".
     */
    private static UpdateNicknameActivity nicknameEditor() {
        Intent intent = new Intent().putExtra("extra_source", 0).putExtra("original_name", "abc");
        return Robolectric.buildActivity(UpdateNicknameActivity.class, intent).setup().get();
    }

    @Test
    public void nicknameIsSavedThroughServer() throws Exception {
        // Logging in first lets the server accept the rename; the next test shows what happens
        // when logged out.
        AccountTestSupport.login();
        UpdateNicknameActivity activity = nicknameEditor();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("新名字");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        // The activity finishes only after the asynchronous save succeeds, so this wait also
        // proves the success path ran.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("新名字", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
        assertEquals("新名字", UserManager.getInstance().getNickName());
    }

    @Test
    public void nicknameInputIsCountedLimitedAndValidated() {
        UpdateNicknameActivity activity = nicknameEditor();
        EditText input = activity.findViewById(R.id.et_nickname);
        TextView count = activity.findViewById(R.id.tv_count);
        assertEquals("3/15", count.getText().toString());
        // Seventeen characters go in and only the first fifteen, "1234567890abcde", are kept, so
        // the counter reads "15/15".
        input.setText("1234567890abcdefg");
        assertEquals("1234567890abcde", input.getText().toString());
        assertEquals("15/15", count.getText().toString());
        // Three spaces are reported as length 0 in the toast, so the input is trimmed before it is
        // checked, and the failed check keeps the editor open.
        input.setText("   ");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals("昵称不能为空且长度为1-15个字符，当前长度为:0", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void failedNicknameSaveIsToldAndEditorStays() throws Exception {
        UpdateNicknameActivity activity = nicknameEditor(); // logged out: the stand-in answers code 0
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("新名字");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        waitFor(() -> "unknown yid".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("api.host.override", "http://127.0.0.1:1");
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupNameLongerThanTwentyIsCutWithoutCrash() {
        // extra_source 1 selects the group-name editor with a 20-character limit; the 24-character
        // name is cut at load instead of crashing, giving "12345678901234567890" and "20/20".
        Intent intent = new Intent().putExtra("extra_source", 1).putExtra("original_name", "123456789012345678901234");
        UpdateNicknameActivity activity = Robolectric.buildActivity(UpdateNicknameActivity.class, intent).setup().get();
        assertEquals("12345678901234567890", ((EditText) activity.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("20/20", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void cropReturnsSavedFileOrCancels() throws Exception {
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The PNG fixture path is relative to the working directory, so the test expects to run
        // from the project root.
        Files.copy(new File("stubs/standin/files/avatar.png").toPath(), picture.toPath());
        Intent intent = new Intent().putExtra("path", picture.getPath());
        AppBoxCropActivity activity = Robolectric.buildActivity(AppBoxCropActivity.class, intent).setup().get();
        // onSure is called directly with a null view; the returned path must name an existing
        // file.
        activity.onSure(null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("path")).isFile());

        AppBoxCropActivity cancelled = Robolectric.buildActivity(AppBoxCropActivity.class, intent).setup().get();
        // Cancelling sets RESULT_CANCELED at once, so no wait is needed.
        cancelled.onCancle(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void cropWithoutUsablePathToastsAndCloses() {
        // The first intent has no path extra and the second points at a missing file; both must
        // give the same toast and finish during setup.
        Intent[] intents = {new Intent(), new Intent().putExtra("path", "/nonexistent/x.jpg")};
        for (Intent intent : intents) {
            AppBoxCropActivity activity = Robolectric.buildActivity(AppBoxCropActivity.class, intent).setup().get();
            assertEquals("无法获取图片路径", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aboutShowsVersionName() {
        AppBoxAboutActivity activity = Robolectric.buildActivity(AppBoxAboutActivity.class).setup().get();
        assertEquals(GlobalConfig.getInstance().getVersionName(), ((TextView) activity.findViewById(R.id.versionname)).getText().toString());
    }

    @Test
    public void webViewLoadsUrlHonoursFlagsAndHandsOffAppLinks() {
        // The query carries back_page=1 and hide_title=1, and the hide_title flag is expected to
        // hide the title bar.
        String url = "http://h5.example/page?back_page=1&hide_title=1";
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        // activity.webView wraps the view, and getView() gives the Android WebView that the
        // Robolectric shadow works on.
        WebView web = (WebView) activity.webView.getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Returning true means the client handled the weixin: link itself, by starting an intent
        // aimed at the com.tencent.mm package instead of loading the link in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
