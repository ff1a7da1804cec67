/*
 * Tests the player wrapper against Robolectric's ShadowMediaPlayer, PreLoadVideo against a local
 * HttpServer, and VSwipeRefreshLayout's touch interception. Both player tests use playing(), which
 * registers the media with the shadow, prepares it and waits until playback runs. Work done on
 * other threads, such as the player's handler thread or the preload request, is always polled with
 * waitFor rather than asserted at once.
 */
package com.lannevel.box.videoplayer;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lannevel.box.base.baseloader.VSwipeRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The ijkplayer-backed media interface, URL warm-up, and the refresh layout's horizontal-gesture rule. */
@RunWith(RobolectricTestRunner.class)
public class JZIjkMediaPlayerTest {

    /** A player that has prepared a 5 s looping video and plays it. */
    private static JZIjkMediaPlayer playing() throws Exception {
        String url = "http://127.0.0.1:1/files/video.mp4";
        // ShadowMediaPlayer rejects a data source it has no media info for, so the URL is
        // registered first. MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        JZIjkMediaPlayer player = new JZIjkMediaPlayer();
        player.currentDataSource = url;
        player.dataSourceObjects = new Object[]{url, true};
        player.prepare();
        // Preparing finishes off the calling thread, so the helper polls isPlaying instead of
        // checking it right after prepare().
        waitFor(() -> player.isPlaying());
        return player;
    }

    @Test
    public void preparedPlayerStartsAndPauses() throws Exception {
        JZIjkMediaPlayer player = playing();
        player.pause();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void eachPrepareAndReleaseQuitsItsThreadAndDropsThePlayer() throws Exception {
        // like a real player, a released one throws on further calls
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        JZIjkMediaPlayer player = playing();
        // Kept because prepare() moves the player to another handler thread, which
        // mMediaHandlerThread then names.
        HandlerThread first = player.mMediaHandlerThread;
        player.prepare(); // the next video
        // The 5 s bound on join keeps a thread that never quits from hanging the test; isAlive
        // then turns it into a failure.
        first.join(5000);
        assertFalse(first.isAlive());
        waitFor(() -> player.isPlaying());
        player.release();
        player.mMediaHandlerThread.join(5000);
        assertFalse(player.mMediaHandlerThread.isAlive());
        // With EMULATE a released MediaPlayer would throw, so these calls pass only if the wrapper
        // stops forwarding them after release(). It must still report not playing and position 0.
        player.start();
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void preLoadUrlSendsAGet() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            PreLoadVideo.getInstance().preLoadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/files/video.mp4");
            // preLoadUrl returns before the request arrives, so the hit count is polled, and
            // exactly one hit is expected.
            waitFor(() -> hits.get() == 1);
        } finally {
            // In finally, so the port is freed even when waitFor fails.
            server.stop(0);
        }
    }

    @Test
    public void refreshLayoutStopsInterceptingHorizontalSwipes() {
        VSwipeRefreshLayout layout = new VSwipeRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        long t = SystemClock.uptimeMillis();
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // From the down at (10,10) to (200,20) is 190 px across and 10 down, so the move counts as
        // horizontal and is not intercepted.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 20, 0)));
        // the rest of the gesture stays with the child, even when it turns vertical
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 400, 0)));
        // a new gesture pulling down is intercepted for the refresh
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A fresh ACTION_DOWN starts a new decision. The move from (10,10) to (10,200) is 190 px
        // straight down, so this time the layout intercepts.
        assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0)));
    }
}
