/*
 * Tests GameService through its Messenger interface, the way a client process would talk to it.
 * setUp starts a bare HTTP server that records every request as method, path and body and always
 * answers {"code":1}, points the app at it through api.host.override, then creates the service and
 * wraps its binder in a Messenger. send delivers a message carrying a Bundle and idles the main
 * looper so the service has handled it before any assertion. floatViews counts the FloatView
 * instances attached to the window manager.
 */
package com.lannevel.box;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.bridge.FloatView;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    private HttpServer server;
    /**
     * The handler runs on the server's threads while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private Messenger messenger;

    @Before
    public void setUp() throws Exception {
        // Records game/log posts (the play-time report).
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            // Reads the whole request body so the recorded line holds the exact JSON the app
            // posted.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            posts.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            byte[] reply = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            // The response length is given up front to match the reply bytes.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.setProperty("api.host.override", "http://127.0.0.1:" + server.getAddress().getPort());
        GameService service = Robolectric.buildService(GameService.class).create().get();
        // Calling onBind directly yields the binder a bound client would get; messages sent
        // through it reach the service's handler.
        messenger = new Messenger(service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("api.host.override");
    }

    private void send(int what, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        messenger.send(msg);
        AccountTestSupport.idle();
    }

    private static int floatViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        // Only FloatView instances are counted, so other views in the window manager do not change
        // the result.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) if (v instanceof FloatView) n++;
        return n;
    }

    @Test
    public void addAndRemoveFloatViewOnClientToken() throws Exception {
        Bundle token = new Bundle();
        token.putBinder("token", new Binder());
        // Sending message 1 twice with the same token must still leave one float view, so a repeat
        // adds no second one; message 2 with an empty Bundle then removes it.
        send(1, token);
        send(1, token);
        assertEquals(1, floatViews());
        send(2, new Bundle());
        assertEquals(0, floatViews());
    }

    @Test
    public void playTimeIsPostedWhenReportingStops() throws Exception {
        Bundle start = new Bundle();
        start.putString("gameId", "1001");
        send(3, start);
        Bundle stop = new Bundle();
        stop.putString("gameId", "1001");
        stop.putInt("duration", 95);
        send(4, stop);
        // The post goes out asynchronously, so the test waits for exactly one recorded request.
        waitFor(() -> posts.size() == 1);
        assertTrue(posts.get(0), posts.get(0).startsWith("POST /game/log "));
        // game_id must arrive as the string "1001" while duration arrives as the number 95.
        assertTrue(posts.get(0).contains("\"game_id\":\"1001\"") && posts.get(0).contains("\"duration\":95"));
    }
}
