/*
 * Robolectric tests cover the home tabs, the Me tab, the personal-data settings screen, changing
 * the avatar, and logging out. Tests begin logged out and call AccountTestSupport.login when they
 * need an account. ShadowActivity.receiveResult feeds activity results back, so the pick, crop and
 * upload chain runs without any other app. Listener registration on the UserManager singleton is
 * checked by reading its private listeners field through reflection. The logout test also checks
 * the game-level rows kept in GameLevelDatabase.
 */
package com.lannevel.box.ui.activity;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannevel.box.AccountTestSupport;
import com.lannevel.box.database.GameLevelDatabase;
import com.lannevel.box.entity.GameLevel;
import com.lannevel.box.ui.fragment.MeFragment;
import com.ralmevo.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import ad.bridge.UserManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AccountTestSupport.ServerRule server = new AccountTestSupport.ServerRule();

    /**
     * Takes the next started intent off the shadow's queue and returns its target class name; it
     * throws NullPointerException when nothing was started.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeHasGameAndMeTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The pager has two pages, the game tab at index 0 and the Me tab at index 1, which is why
        // selecting tab_me moves it to item 1.
        assertEquals(2, pager.getAdapter().getCount());
        home.findViewById(R.id.tab_me).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tab_me).isSelected());
        assertFalse(home.findViewById(R.id.tab_game).isSelected());
    }

    @Test
    public void meTabFollowsLoginAndOpensLoginOrSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_me).performClick();
        // Lets queued main-thread work run so the Me page is built before its views are read.
        AccountTestSupport.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_note_tv).getVisibility());
        home.findViewById(R.id.rl_user_container).performClick();
        assertEquals(LoginNewActivity.class.getName(), nextStarted(home));

        // Logging in while home is open means the Me tab must update through its login listener,
        // which happens asynchronously, hence the wait on user_info.
        AccountTestSupport.login();
        waitFor(() -> home.findViewById(R.id.user_info).getVisibility() == View.VISIBLE);
        assertEquals("玩家", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(UserManager.getInstance().getUserId(), ((TextView) home.findViewById(R.id.user_id)).getText().toString());
        home.findViewById(R.id.setting_iv).performClick();
        assertEquals(PersonalDataActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void meTabStopsListeningWhenItsViewIsDestroyed() throws Exception {
        // The list read by reflection is live, so each count below reflects registrations made
        // after this point.
        Field field = UserManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(UserManager.getInstance());
        // Other MeFragment instances may already sit in the singleton's list, so counts are
        // compared with this baseline instead of with zero.
        long before = listeners.stream().filter(l -> l instanceof MeFragment).count();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AccountTestSupport.idle();
        assertEquals(before + 1, listeners.stream().filter(l -> l instanceof MeFragment).count());
        // Destroying the activity tears down the fragment's view; the count returning to the
        // baseline shows the fragment removed its listener.
        home.pause().stop().destroy();
        AccountTestSupport.idle();
        assertEquals(before, listeners.stream().filter(l -> l instanceof MeFragment).count());
    }

    @Test
    public void settingsShowsAccountAndOpensItsScreens() throws Exception {
        AccountTestSupport.login();
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals("玩家", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        activity.findViewById(R.id.rl_nickname).performClick();
        // The nickname editor is opened for a result carrying the current name; receiveResult then
        // delivers a reply to onActivityResult, which must update the label with no server call.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("玩家", edit.getStringExtra("original_name"));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("nickname", "新名字"));
        assertEquals("新名字", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        activity.findViewById(R.id.rl_about).performClick();
        assertEquals(AppBoxAboutActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.rl_privacy).performClick();
        // The privacy row opens the web screen with the privacy-policy URL as its "url" extra, the
        // same URL the login screen's link uses.
        assertEquals(activity.getString(R.string.app_privacy_policy_url), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        AccountTestSupport.login();
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "gallery.png");
        Files.copy(new File("stubs/standin/files/avatar.png").toPath(), picture.toPath());
        activity.findViewById(R.id.rl_avatar).performClick();
        // The avatar row shows a dialog, and idle() lets it appear before
        // ShadowDialog.getLatestDialog reads it.
        AccountTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery reply is a file: Uri for the copied picture; the crop intent built next must
        // carry a path to a non-empty file, so the picked image is turned into a file before
        // cropping.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppBoxCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("path")).length() > 0);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", crop.getStringExtra("path")));
        // Uploading is asynchronous, so the success toast is awaited before the stored avatar URL
        // is checked.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().getAvatarUrl().contains("/avatar/"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real
    public void undecodablePictureLeavesNoCompressedFile() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // Text bytes under a .jpg name make decoding fail; the path compressImage returns must not
        // exist afterwards, so no partial output is left behind.
        Files.write(picture.toPath(), "not an image".getBytes());
        File target = new File(picture.getParentFile(), "compress/broken.jpg");
        assertFalse(new File(PersonalDataActivity.compressImage(picture.getPath(), target.getPath(), 30)).exists());
    }

    @Test
    public void logoutAfterConfirmClearsAccountAndOpensLogin() throws Exception {
        AccountTestSupport.login();
        // A level row saved for the logged-in user lets the test see what logout does with that
        // user's rows.
        GameLevel level = new GameLevel();
        level.gameid = "1001";
        level.userid = UserManager.getInstance().getUserId();
        level.level = "3";
        GameLevelDatabase.INSTANCE.getGameLevelDao().addLevels(level);
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        activity.findViewById(R.id.tv_loginout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        confirm.findViewById(R.id.confirm_ok).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the login screen replaces the
        // whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(activity.isFinishing());
        // The stand-in accepts the levels only under the logged-out account's cookie; then they are deleted.
        waitFor(() -> GameLevelDatabase.INSTANCE.getGameLevelDao().loadLevels(level.userid).isEmpty());
    }
}
