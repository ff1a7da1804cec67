/*
 * Runs as a bound service whose Messenger takes numbered commands from clients: show or hide a
 * floating panel attached to a window token the caller supplies, and start or stop play-time
 * reporting for a game id. The handler is created while the service is constructed, so commands
 * run one at a time on that thread's looper, and viewAdded, floatView and floatParams are only
 * touched there. An add is expected before a remove: removal acts only while the view is attached,
 * and clearing viewAdded lets a later add build a fresh view.
 */
package com.lannevel.box;

import ad.bridge.FloatView;
import ad.bridge.PlayTimeReporter;
import ad.bridge.ActivityUtils;
import ad.bridge.LogUtil;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class GameService extends Service {
    /**
     * The Messenger wraps the handler, and its binder is what onBind hands out, so every client
     * message lands in handleMessage.
     */
    private final Messenger messenger = new Messenger(new ServiceMessageHandler());
    private IBinder serviceToken;
    /**
     * Stops a second add from putting the same view in the window twice; it is set before the
     * window manager call and cleared only in removeFloatView.
     */
    private boolean viewAdded = false;
    private FloatView floatView;
    private LayoutParams floatParams;
    private LayoutParams extraParams = null;

    public class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Bundle must carry an IBinder under "token"; it is kept in serviceToken and
                // becomes the parent window token of the panel.
                case 1: //addView
                    Bundle dataAdd = msg.getData();
                    serviceToken = dataAdd.getBinder("token");
                    addFloatView(serviceToken);
                    break;
                case 2: //removeView
                    removeFloatView();
                    break;
                case 3: //start Report Game Time
                    Bundle dataStart = msg.getData();
                    String gameId = dataStart.getString("gameId");
                    PlayTimeReporter.getInstance().startReporting(gameId);
                    break;
                case 4: //Stop Report Game Time
                    Bundle dataStop = msg.getData();
                    String stopGameId = dataStop.getString("gameId");
                    // getInt gives 0 when "duration" is absent, so a stop message without it
                    // reports a duration of zero.
                    int duration = dataStop.getInt("duration");
                    PlayTimeReporter.getInstance().stopReporting(stopGameId, duration);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logNoop("GameServiceTag", "onBind " + Process.myPid());
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void addFloatView(IBinder token) {
        LogUtil.logTagged("GameServiceTag", ">>>addView ");
        // While the view is shown, further add messages return here, which keeps a single view in
        // the window.
        if (viewAdded) return;
        viewAdded = true;
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        floatView = new FloatView(BaseApplication.getHostContext());
        // Each buildLayoutParams call makes a new LayoutParams and overwrites floatParams, so the
        // view keeps the first object, while the window is added with the second one, which
        // floatParams then refers to.
        floatView.setParams(buildLayoutParams(manager, token));

        //add view to window
        manager.addView(floatView, buildLayoutParams(manager, token));
    }

    private void removeFloatView() {
        LogUtil.logTagged("GameServiceTag", ">>>removeView");
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The isAttachedToWindow check means a remove that comes before any add, or a second
        // remove, never reaches the window manager.
        if (manager != null && floatView != null && floatView.isAttachedToWindow()) {
            try {
                viewAdded = false;
                manager.removeView(floatView);
            } catch (Exception e) {

            }
        }
    }

    /**
     * @return 设置LayoutParams(全局变量)相关参数
     */
    private LayoutParams buildLayoutParams(WindowManager manager, IBinder token) {
        floatParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION_PANEL, //依附于token对应的窗口
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, //不可聚焦
                PixelFormat.TRANSLUCENT);
        floatParams.token = token;

        int screenWidth = manager.getDefaultDisplay().getWidth();
        int screenHeight = manager.getDefaultDisplay().getHeight();
        // With LEFT|TOP gravity, x equal to the screen width puts the view's left edge at the
        // right edge of the screen; y places it 200 dp, as converted by ActivityUtils.dpToPx,
        // above the bottom edge.
        floatParams.x = screenWidth;
        floatParams.y = screenHeight - ActivityUtils.dpToPx(this, 200);
        LogUtil.logNoop("GameServiceTag", " getLayoutParams .tttttttt " + floatParams.token);
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        return floatParams;
    }
}
