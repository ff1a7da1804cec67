/*
 * Customizes the standard JZ player view for a small inline video: a central start layout
 * (ll_start), a loading layout and a touch area take over from the stock controls, while the
 * bottom progress bar is kept hidden and the progress timer never starts. Tapping the touch area
 * or ll_start pauses a playing video, and ll_start otherwise resumes or starts it after checking
 * the network and, for remote sources on mobile data, a confirmation dialog shown until accepted
 * once. startVideo has a separate full-screen path that drives JZMediaManager directly, and
 * onVideoSizeChanged fits the texture view to the view's width or height using the size stored in
 * JZMediaManager.
 */
package com.lannevel.box.videoplayer;

import ad.bridge.DialogHelper;
import ad.bridge.ToastUtils;
import ad.bridge.LogUtil;
import ad.bridge.NetworkUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralmevo.center.R;

public class SmallVideoPlayer extends JZVideoPlayerStandard {

    public int playCount = 0;

    /**
     * startVideo dismisses this dialog when it is showing.
     */
    public Dialog dialog;

    public LinearLayout ll_start;
    private LinearLayout mLoadingLayout;
    private RelativeLayout rl_touch_help;

    public SmallVideoPlayer(Context context) {
        super(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAutoCompletion() {
        // Completion hides the thumbnail, shows the start control and goes through the pause path,
        // without calling the base onAutoCompletion.
        thumbImageView.setVisibility(View.GONE);
        ll_start.setVisibility(View.VISIBLE);
        goOnPlayOnPause();
    }

    /**
     * Empty override, so progress updates from the base class never start for this view.
     */
    @Override
    public void startProgressTimer() {

    }


    @Override
    public void init(Context context) {
        // super.init comes first, since the views looked up below belong to the layout from
        // getLayoutId().
        super.init(context);
        // Any failure here, such as a missing view id, is logged, and the listeners after the
        // failing step are not attached.
        try {
            this.mLoadingLayout = findViewById(R.id.layout_loading);
            this.rl_touch_help = findViewById(R.id.rl_touch_help);
            this.ll_start = findViewById(R.id.ll_start);

            // The thumbnail spans the full width with its own height and sits centred without
            // scaling.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            thumbImageView.setLayoutParams(layoutParams);
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER);

            this.rl_touch_help.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored without a network, even when they would only pause.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (isPlay()) {
                        ll_start.setVisibility(View.VISIBLE);
                        goOnPlayOnPause();
                    }
                }
            });

            this.ll_start.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (isPlay()) {
                        ll_start.setVisibility(View.VISIBLE);
                        goOnPlayOnPause();
                    } else {
                        ll_start.setVisibility(View.GONE);

                        // The prompt is needed only when the source does not start with "file" or
                        // "/", wifi is off and the prompt has not yet been accepted; for example
                        // /sdcard/a.mp4 on mobile data starts at once.
                        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file")
                                && !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/")
                                && !JZUtils.isWifiConnected(getContext())
                                && !WIFI_TIP_DIALOG_SHOWED) {
                            // Returning here leaves ll_start hidden, but showWifiDialog makes it
                            // visible again.
                            showWifiDialog();
                            return;
                        }

                        // A paused video resumes in place; any other state starts afresh.
                        if (currentState == CURRENT_STATE_PAUSE) {
                            goOnPlayOnResume();
                        } else {
                            startVideo();
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logTagged("JiaoZiVideoPlayer", "init error:"+e.getMessage());
        }
    }

    @Override
    public void startVideo() {
        try {
            LogUtil.logTagged("bobge", "startVideo");
            // An open dialog is closed before either start path runs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // In full screen this sets up the texture view, transient audio focus and keep-screen-on.
            // It hands the sources to JZMediaManager before onStatePreparing, without calling
            // super.startVideo.
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                initTextureView();
                addTextureView();
                AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JZMediaManager.setDataSource(this.dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                // Unlike the windowed path, the full-screen path leaves ll_start visible after
                // preparing starts.
                ll_start.setVisibility(View.VISIBLE);
            } else {
                // The cast requires a String URL; anything else throws ClassCastException into the
                // catch below. Clearing saved progress leaves no stored position for this URL when
                // super.startVideo runs.
                String url = (String) getCurrentUrl();
                LogUtil.logTagged("bobge", "else = " + url);
                JZVideoPlayer.clearSavedProgress(getContext(), url);
                super.startVideo();
                ll_start.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Failures in either path are only logged, leaving the view as it was when the
            // exception was thrown.
            LogUtil.logError("JiaoZiVideoPlayer", "startVideo error:" + e.getMessage());
        }
    }

    @Override
    public void onVideoSizeChanged() {
        try {
            if (JZMediaManager.textureView != null) {
                // Rotation is applied only when nonzero.
                if (this.videoRotation != 0) {
                    JZMediaManager.textureView.setRotation(this.videoRotation);
                }
                int videoWidth = JZMediaManager.instance().currentVideoWidth;
                int videoHeight = JZMediaManager.instance().currentVideoHeight;
                int screenHeight = this.getHeight();
                int screenWidth = this.getWidth();
                LogUtil.logTagged("glide", "screenHeight" + screenHeight);
                LogUtil.logTagged("glide", "screenWidth" + screenWidth);
                // Width-first fit: a 1920x1080 video in a 720x1280 view gives 720x405; a 600x1500
                // video there fits by height to 512x1280; a 480x640 video, smaller on both sides,
                // is scaled up to width as 720x960. A zero video width reaching a division throws
                // ArithmeticException, which the catch logs.
                if (videoWidth >= screenWidth) {
                    screenHeight = videoHeight * screenWidth / videoWidth;
                } else if (videoHeight >= screenHeight) {
                    screenWidth = videoWidth * screenHeight / videoHeight;
                } else {
                    screenHeight = videoHeight * screenWidth / videoWidth;
                }

                JZMediaManager.textureView.setVideoSize(screenWidth, screenHeight);
            }
        } catch (Exception e) {
            LogUtil.logError("JiaoZiVideoPlayer", "onVideoSizeChanged error:"+e.getMessage());
        }

    }

    /**
     * Counts currentState -1 as playing as well as CURRENT_STATE_PLAYING; the tap handlers and
     * showWifiDialog use it to decide whether to pause.
     */
    private boolean isPlay() {
        return currentState == CURRENT_STATE_PLAYING || currentState == -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
        // The custom loading layout is shown while the source is being switched.
        mLoadingLayout.setVisibility(View.VISIBLE);
        LogUtil.logTagged("JiaoZiVideoPlayer", "onStatePreparingChangingUrl");
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        // The custom loading layout follows the stock loading indicator's visibility, and the
        // bottom progress bar is hidden again after every call.
        mLoadingLayout.setVisibility(loadingPro);
        bottomProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // The bottom progress bar stays hidden when the base class hides the controls.
        bottomProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The toast is skipped when the state after super.onError is the error state.
        if (currentState != CURRENT_STATE_ERROR) {
            LogUtil.logError("JiaoZiVideoPlayer", "SmallVideoPlayer Error:" + what + " extra:" + extra);
            ToastUtils.show(getContext(), "播放失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Acts only when not on wifi. It pauses if playing. "否" sends a local "action_finish"
     * broadcast; "是" sends ON_CLICK_START_WIFIDIALOG, marks the prompt shown and resumes or
     * starts the video.
     */
    @Override
    public void showWifiDialog() {
        try {
            if (!JZUtils.isWifiConnected(getContext())) {
                if (isPlay()) {
                    goOnPlayOnPause();
                }
                ll_start.setVisibility(View.VISIBLE);
                DialogHelper.createLeftRightDialog(getContext(), "", "当前非wifi网络，是否继续观看视频？", "否", "是", 0, null, new DialogHelper.ButtonCallback() {
                    @Override
                    public void clickLeftBtn() {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("action_finish"));
                    }

                    @Override
                    public void clickRightBtn() {
                        onEvent(JZUserActionStandard.ON_CLICK_START_WIFIDIALOG);
                        // Once accepted, the flag makes the start button skip this dialog on later
                        // starts.
                        WIFI_TIP_DIALOG_SHOWED = true;
                        // A paused video resumes in place, as from the start button.
                        if (currentState == CURRENT_STATE_PAUSE) {
                            goOnPlayOnResume();
                        } else {
                            startVideo();
                        }
                    }
                });
                return;
            }
        } catch (Exception e) {
            LogUtil.logTagged("JiaoZiVideoPlayer", "showWifiDialog error:"+e.getMessage());
        }
    }

    /**
     * Empty override, so the tiny-window mode never opens from this view.
     */
    @Override
    public void startWindowTiny() {
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Hiding ll_start here covers both the resume and the fresh-start paths once playback
        // actually begins.
        ll_start.setVisibility(View.GONE);
        LogUtil.logTagged("JiaoZiVideoPlayer", "onStatePlaying");
    }

    @Override
    public void onStateError() {
        super.onStateError();
        LogUtil.logTagged("JiaoZiVideoPlayer", "onStateError");
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        LogUtil.logTagged("JiaoZiVideoPlayer", "onStatePause");
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        LogUtil.logTagged("JiaoZiVideoPlayer", "onStatePreparing");
    }
}
