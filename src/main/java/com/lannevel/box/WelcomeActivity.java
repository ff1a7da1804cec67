/*
 * A splash screen that first saves an invite code from the launching link and then decides where
 * to go. On the first launch it shows a notice dialog: confirming finishes this screen without
 * entering, while any other dismissal marks the first launch as done and enters. Later launches
 * enter at once, which fetches user info, opens the home or login screen depending on login state
 * and finishes the splash.
 */
package com.lannevel.box;

import ad.bridge.DialogHelper;
import ad.bridge.PreferenceUtils;
import ad.bridge.StringUtils;
import ad.bridge.UserManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.ui.activity.HomeActivity;
import com.lannevel.box.ui.activity.LoginNewActivity;
import com.ralmevo.center.R;

public class WelcomeActivity extends AppBoxBaseActivity {

    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handleInviteIntent(getIntent());
        checkFirstEnter();
    }

    private void checkFirstEnter() {
        if (PreferenceUtils.getBoolean("file_user_data", "is_first_enter", true)) {
            // A one-element array gives the anonymous listeners a flag they can change, since a
            // captured local variable must be final.
            final boolean[] confirm = new boolean[1];
            confirm[0] = false;
            dialog = DialogHelper.createOpenInfoProtectedDialog(this, new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    confirm[0] = true;
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // confirm[0] is set before dismiss, so the dismiss listener sees true and
                    // skips enterApp; the first-enter flag stays true and the dialog appears again
                    // on the next launch.
                    finish();
                }
            });

            // Every dismissal not preceded by onConfirm clears the first-enter flag and enters the
            // app, so the dialog is shown only until one such dismissal.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confirm[0]) {
                        PreferenceUtils.putBoolean("file_user_data", "is_first_enter", false);
                        enterApp();
                    }
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for a back key event whose repeat count is 0 marks it as
                    // handled, so the back key does not close the dialog; other keys get false and
                    // are handled normally.
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });

            dialog.show();

        } else {

            enterApp();
        }

    }

    private void enterApp() {
        if (dialog != null) {
            dialog.dismiss();
        }
        UserManager.getInstance().fetchUserInfo();
        goToHomeOrLogin();
        finish();
    }

    private void goToHomeOrLogin() {

        Intent intent;
        boolean isLoggedin = UserManager.getInstance().isLoggedIn();

        if (isLoggedin) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, LoginNewActivity.class);
        }

        startActivity(intent);
    }

    /**
     * 处理邀请链接，保存邀请码
     */
    private void handleInviteIntent(Intent intent) {

        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();

                // Only links with this custom scheme store their "code" query parameter;
                // getQueryParameter returns null when the link has no code, and that null is what
                // putString gets.
                if (StringUtils.isNotEmpty(scheme) && StringUtils.isEqual("huihaowan", scheme)) {
                    PreferenceUtils.putString("file_temp_data", "key_temp_invite_code", uri.getQueryParameter("code"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "p_splash";
    }
}
