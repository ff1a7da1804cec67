/*
 * Plays media for the JZ video player framework through an IjkMediaPlayer that is built,
 * configured and prepared on its own handler thread. prepare() first releases any previous player
 * and thread, then posts a task that creates the player, registers this object for its callbacks,
 * applies looping and the data source from the inherited dataSourceObjects and currentDataSource,
 * starts asynchronous preparation and attaches JZMediaManager's texture surface. The control and
 * query methods act only while ijkMediaPlayer is non-null, so calls made before that task runs or
 * after release() do nothing or return 0 or false. Player callbacks become calls on whichever view
 * JZVideoPlayerManager reports as current at the moment the posted task runs.
 */
package com.lannevel.box.videoplayer;

import cn.jzvd.JZMediaInterface;
import ad.bridge.LogUtil;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import tv.danmaku.ijk.media.player.IjkTimedText;
import cn.jzvd.JZMediaManager;

import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Adapter around one IjkMediaPlayer that is also its own listener for every player callback. Apart
 * from the start in onPrepared and the size fields, each callback is re-posted to JZMediaManager's
 * handler before it reaches the listener from JZVideoPlayerManager.
 */
public class JZIjkMediaPlayer extends JZMediaInterface implements OnTimedTextListener, OnVideoSizeChangedListener,
        OnBufferingUpdateListener, OnErrorListener, OnCompletionListener, OnInfoListener,
        OnPreparedListener, OnSeekCompleteListener {
    private static final String TAG = "JZIjkMediaPlayer";

    /**
     * Assigned only inside the task posted by prepare() and cleared by release(); other methods
     * read it from the caller's thread, so it can still be null right after prepare() returns.
     */
    IjkMediaPlayer ijkMediaPlayer;
    /**
     * Both are created afresh on each prepare(); release() quits the thread's looper but leaves
     * these references pointing at the old objects.
     */
    public Handler mMediaHandler;
    public HandlerThread mMediaHandlerThread;

    public static JZIjkMediaPlayer jzIjkMediaPlayer;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, until
     * the public static field is reassigned.
     */
    public static JZIjkMediaPlayer instance() {
        if (jzIjkMediaPlayer == null) {
            jzIjkMediaPlayer = new JZIjkMediaPlayer();
        }
        return jzIjkMediaPlayer;
    }

    /**
     * Timed-text events are accepted and ignored.
     */
    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }

    @Override
    public void start() {
        LogUtil.logTagged(TAG, "start");
        // Does nothing until the task posted by prepare() has created the player.
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
    }

    @Override
    public void prepare() {
        LogUtil.logTagged(TAG, "prepare");
        // release() runs on the calling thread before the new thread exists, so the old player is
        // freed and the old looper quit before any new work is queued.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        // All player construction happens on this new thread, so prepare() returns before the
        // player exists; dataSourceObjects and currentDataSource must already be set, because the
        // task reads them when it runs.
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ijkMediaPlayer = new IjkMediaPlayer();
                    // Options are set before the data source and prepareAsync so they apply when
                    // this stream is opened.
                    ijkMediaPlayer.setOption(4, "mediacodec", 0);
                    ijkMediaPlayer.setOption(4, "opensles", 0);
                    ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
                    ijkMediaPlayer.setOption(4, "framedrop", 1);
                    ijkMediaPlayer.setOption(4, "max-fps", 30);
                    ijkMediaPlayer.setOption(1, "dns_cache_clear", 1);
                    ijkMediaPlayer.setOption(4, "http-detect-range-support", 0);
                    ijkMediaPlayer.setOption(2, "skip_loop_filter", 48);
                    ijkMediaPlayer.setOption(4, "enable-accurate-seek", 1);
                    ijkMediaPlayer.setOption(1, "probesize", 10 * 1024);
                    ijkMediaPlayer.setOption(1, "flush_packets", 1);
                    ijkMediaPlayer.setOption(4, "reconnect", 5);
                    ijkMediaPlayer.setOption(4, "max-buffer-size", 1 * 1024 * 1024);
                    // Registering this object for each listener routes every player event into the
                    // forwarding methods below.
                    ijkMediaPlayer.setOnPreparedListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setOnCompletionListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setOnBufferingUpdateListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setScreenOnWhilePlaying(true);
                    ijkMediaPlayer.setOnSeekCompleteListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setOnErrorListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setOnInfoListener(JZIjkMediaPlayer.this);
                    ijkMediaPlayer.setOnVideoSizeChangedListener(JZIjkMediaPlayer.this);
                    // dataSourceObjects as read here: index 1, if present, must be a Boolean and
                    // is passed to setLooping; index 2, if present, is the map passed to setDataSource. A
                    // non-Boolean at index 1 throws ClassCastException into the catch below.
                    if (dataSourceObjects.length > 1) {
                        ijkMediaPlayer.setLooping(((Boolean) dataSourceObjects[1]).booleanValue());
                    }
                    // setDataSource(String, Map) is called through reflection
                    Method method = IjkMediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
                    // With two entries or fewer the map argument is null; for example, a
                    // two-element array sets looping from index 1 and opens the URL with a null
                    // map.
                    if (dataSourceObjects.length > 2) {
                        method.invoke(ijkMediaPlayer, currentDataSource.toString(), dataSourceObjects[2]);
                    } else {
                        method.invoke(ijkMediaPlayer, currentDataSource.toString(), null);
                    }
                    ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ijkMediaPlayer.setScreenOnWhilePlaying(true);
                    // prepareAsync returns at once; readiness is reported later through
                    // onPrepared.
                    ijkMediaPlayer.prepareAsync();


                    // A null JZMediaManager.textureView throws NullPointerException here, which the
                    // catch below handles, so no surface is attached.
                    ijkMediaPlayer.setSurface(new Surface(JZMediaManager.textureView.getSurfaceTexture()));
                } catch (Exception e) {
                    // Any failure while building or preparing the player is only printed; nothing
                    // is forwarded to the current view from here.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pause() {
        LogUtil.logTagged(TAG, "pause");
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        LogUtil.logTagged(TAG, "isPlaying");
        // Reports false while no player exists.
        return ijkMediaPlayer == null ? false : ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        // The long position is narrowed to int, so values above Integer.MAX_VALUE milliseconds
        // wrap, e.g. 2147483648 becomes -2147483648; an IllegalStateException from the player is
        // printed and swallowed.
        try {
            LogUtil.logTagged(TAG, "seekTo:" + time);
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare() calls this before replacing ijkMediaPlayer. It also quits the handler thread, and
     * prepare() starts a new one.
     */
    @Override
    public void release() {
        LogUtil.logTagged(TAG, "release");
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.release();
            // Clearing the field turns the guarded methods into no-ops until the next prepare()
            // task creates a player.
            ijkMediaPlayer = null;
        }
        if (mMediaHandlerThread != null) {
            // Quitting the looper drops any task still queued on this thread, including a prepare
            // task that has not run yet.
            mMediaHandlerThread.quit();
        }
    }

    @Override
    public long getCurrentPosition() {
        LogUtil.logTagged(TAG, "getCurrentPosition()");
        // Returns 0 when no player exists, for example before the prepare() task has run or after
        // release().
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        LogUtil.logTagged(TAG, "getDuration()");
        // Same fallback of 0 as getCurrentPosition when no player exists.
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        LogUtil.logTagged(TAG, "setSurface()");
        // Ignored while no player exists; the prepare() task attaches the texture view's surface
        // itself once the player is built.
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setVolume(left, right);
        }
    }

    /**
     * Starts playback at once on the callback thread. The listener's onPrepared is posted from
     * here only when the URL contains "mp3" or "wav" anywhere, ignoring case. Other sources get it
     * from onInfo with MEDIA_INFO_VIDEO_RENDERING_START.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtil.logTagged(TAG, "onPrepared()");
        mp.start();
        // The check is a substring test on the lower-cased URL: a path ending in .MP3 matches, and
        // so does any URL that merely contains "wav" somewhere, such as a folder named wavy.
        if (currentDataSource.toString().toLowerCase().contains("mp3") ||
                currentDataSource.toString().toLowerCase().contains("wav")) {
            // The view call is posted to the main-thread handler, and the null check covers the
            // case where no view is current by the time it runs.
            JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                    }
                }
            });
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.logTagged(TAG, "onCompletion()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onAutoCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        LogUtil.logTagged(TAG, "onBufferingUpdate()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LogUtil.logTagged(TAG, "onSeekComplete()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
                }
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer mp, final int what, final int extra) {
        LogUtil.logTagged(TAG, "onError:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onError(what, extra);
                }
            }
        });
        // Returns true whether or not a current view exists to receive the error.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
        LogUtil.logTagged(TAG, "onInfo:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    // Rendering start becomes onPrepared only while the listener is preparing. In
                    // other states it is dropped, and it is never forwarded to onInfo.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PREPARING
                                || JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PREPARING_CHANGING_URL) {
                            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                        }
                    } else {
                        JZVideoPlayerManager.getCurrentJzvd().onInfo(what, extra);
                    }
                }
            }
        });
        // Returns false whatever the view later does with the event.
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, final int width, final int height, final int sarNum, final int sarDen) {
        LogUtil.logTagged(TAG, "onVideoSizeChanged:width=" + width + "height=" + height + "sarNum=" + sarNum + "sarDen=" + sarDen);
        // The size fields are written on the callback thread before the post, so the view's
        // onVideoSizeChanged reads the new values; they come from getVideoWidth and
        // getVideoHeight, not from the width and height arguments.
        JZMediaManager.instance().currentVideoWidth = mp.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = mp.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
                }
            }
        });
    }
}
