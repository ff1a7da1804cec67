/*
 * Fills a profile screen from UserManager: nickname, user id and avatar when logged in, or a login
 * prompt otherwise, all drawn by showLoginState. It draws once while binding views and again on
 * each login or profile callback from UserManager. isViewAlive spans onCreateView to onDestroyView
 * and gates avatar loading. Taps on the prompt, the user area and the settings icon go through
 * openUserPage, which picks the profile or login screen by current login state.
 */
package com.lannevel.box.ui.fragment;

import ad.bridge.ImageLoaderUtil;
import ad.bridge.UserManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.ui.activity.LoginNewActivity;
import com.lannevel.box.ui.activity.PersonalDataActivity;
import com.ralmevo.center.R;

/**
 * 个人
 * Profile tab: shows nickname, id and avatar when logged in, otherwise a login prompt. It
 * redraws on every login or profile callback.
 */

public class MeFragment extends BaseFragment implements UserManager.LoginStateListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {



    private ImageView userHeadImage;
    private ImageView settingIcon;
    private TextView userNameText;
    private TextView userIdText;
    private TextView loginNoteText;
    private LinearLayout userInfoLayout;
    private RelativeLayout userContainer;
    private LinearLayout inviteContainer;
    private EditText inviteEditText;
    private TextView inviteConfirmText;

    /**
     * True from onCreateView to onDestroyView. showLoginState loads the avatar only while it is
     * set.
     */
    private boolean isViewAlive = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Drops focus from the invite field each time the tab resumes. The null check covers a
        // resume with no view bound yet.
        if (inviteEditText != null) {
            inviteEditText.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set before initViews, so the first showLoginState call already loads the avatar.
        isViewAlive = true;
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        initViews(view);
        // Registered after initViews, so callbacks always find the views bound.
        registerLoginListener();
        return view;
    }


    private void registerLoginListener() {
        UserManager.getInstance().addListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View view) {
        settingIcon = view.findViewById(R.id.setting_iv);
        settingIcon.setOnClickListener(this);
        inviteEditText = view.findViewById(R.id.invite_et);
        inviteContainer = view.findViewById(R.id.invite_et_container);
        loginNoteText = view.findViewById(R.id.login_note_tv);
        loginNoteText.setOnClickListener(this);
        userInfoLayout = view.findViewById(R.id.user_info);
        userNameText = view.findViewById(R.id.user_name);
        userIdText = view.findViewById(R.id.user_id);
        userContainer = view.findViewById(R.id.rl_user_container);
        userContainer.setOnClickListener(this);
        userHeadImage = view.findViewById(R.id.user_head);
        inviteConfirmText = view.findViewById(R.id.invite_confirm_tv);
        inviteConfirmText.setOnClickListener(this);


        // Initial draw. Later draws come only from onLoginChanged and onInfoUpdated.
        showLoginState();
    }


    private void showLoginState() {
        if (UserManager.getInstance().isLoggedIn()) {
            loginNoteText.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            userNameText.setText(UserManager.getInstance().getNickName());
            userIdText.setText(UserManager.getInstance().getUserId());
            // The invite container is hidden in both branches, whatever the login state.
            inviteContainer.setVisibility(View.GONE);

            if (isViewAlive) {
                ImageLoaderUtil.loadImage(userHeadImage, UserManager.getInstance().getAvatarUrl(), R.drawable.defaulthead);
            }
        } else {
            loginNoteText.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.GONE);

            // A logged-out user still gets whatever URL getAvatarUrl returns, with the default
            // head drawable as the placeholder.
            if (isViewAlive) {
                ImageLoaderUtil.loadImage(userHeadImage, UserManager.getInstance().getAvatarUrl(), R.drawable.defaulthead);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewAlive = false;
        // Cleared together with listener removal, so no redraw targets a destroyed view.
        UserManager.getInstance().removeListener(this);
    }

    /**
     * The same taps lead to the profile screen or to login depending on login state at the moment
     * of the click.
     */
    private void openUserPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getContext(), PersonalDataActivity.class));
        } else {
            startActivity(new Intent(getContext(), LoginNewActivity.class));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_note_tv:
            case R.id.rl_user_container:
                openUserPage();
                break;

            case R.id.invite_confirm_tv:
                if (inviteEditText != null) {
                    String ic = inviteEditText.getText().toString();

                }
                break;

            case R.id.setting_iv:
                // Falls through into default, which only breaks.
                openUserPage();

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
    }


    private void loadData() {

    }

    @Override
    public void onLoginChanged() {
        showLoginState();
    }

    @Override
    public void onInfoUpdated() {
        showLoginState();
    }

    @Override
    public String getPageName() {
        return "p_fragment_me";
    }
}
