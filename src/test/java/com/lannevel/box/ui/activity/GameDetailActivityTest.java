/*
 * Drives GameDetailActivity end to end: it opens with id, name and from extras and fills title,
 * promoter, video list and rank from the local server. open waits until the loading view has left
 * the screen or ly is gone, so each test starts after the first load settles. Some tests switch
 * api.host.override to a one-answer server from serve; tearDown then stops the shared server and
 * clears the property. BoxTracker is cleared in setUp, so assertions on its last call see only
 * this test's events.
 */
package com.lannevel.box.ui.activity;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannevel.box.AccountTestSupport;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.ralmevo.center.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ad.bridge.BaseQuickAdapter;
import ad.bridge.GameVideoCache;
import ad.bridge.PluginManager;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    private HttpServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
        BoxTracker.clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        AccountTestSupport.stopServer(server);
    }

    private static GameDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("id", id).putExtra("name", "星星消除").putExtra("from", 2);
        GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        // Either condition ends the wait, so the same helper serves successful, failed and empty
        // answers.
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE || a.findViewById(R.id.ly).getVisibility() == View.GONE);
        return a;
    }

    private static BaseQuickAdapter videos(GameDetailActivity a) {
        // The adapter behind R.id.rv holds the video list.
        return (BaseQuickAdapter) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter();
    }

    @Test
    public void detailShowsGamePromoterVideosAndRank() throws Exception {
        GameDetailActivity a = open("1001");
        assertEquals("星星消除", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ly).getVisibility());
        assertEquals("小星", ((TextView) a.findViewById(R.id.from_name)).getText().toString());
        // Collapsed, the list shows three videos with the expand control visible; expanding shows
        // four, so the collapsed list holds back the rest.
        assertEquals(3, videos(a).getData().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_expand).getVisibility());
        RecyclerView rank = a.findViewById(R.id.rv_for_rank);
        // The rank arrives through a later request, so the test waits until it has four rows.
        waitFor(() -> rank.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_for_rank_gp).getVisibility());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void expandShowsAllVideosAndTapOpensTheTappedOne() throws Exception {
        GameDetailActivity a = open("1001");
        TextView expand = a.findViewById(R.id.video_expand);
        expand.performClick();
        assertEquals(4, videos(a).getData().size());
        assertEquals("收起", expand.getText().toString());
        // Lets RecyclerView lay out the added row so the holder at position 3 exists.
        AccountTestSupport.idle();
        RecyclerView rv = a.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GameVideoActivity.class.getName(), next.getComponent().getClassName());
        // Tapping position 3 passes po 3, and GameVideoCache holds the list with v4 at index 3, so
        // GameVideoActivity can open at the tapped video; the last tracked event carries that
        // video_id.
        assertEquals(3, next.getIntExtra("po", -1));
        assertEquals("v4", GameVideoCache.getVideos().get(3)._id);
        assertEquals("v4", BoxTracker.getCalls().get(BoxTracker.getCalls().size() - 1).data.get("video_id"));
        expand.performClick();
        assertEquals(3, videos(a).getData().size());
        assertEquals("展开", expand.getText().toString());
    }

    @Test
    public void unknownGameAndTooOldClientShowTheErrorView() throws Exception {
        GameDetailActivity a = open("9999");
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_error).getVisibility());

        // serve moves the app to a server that answers code 1600 to every request; the retry then
        // shows a toast and the error view stays on screen.
        HttpServer old = serve("{\"code\":1600}");
        try {
            a.findViewById(R.id.refresh).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.network_error).getVisibility());
        } finally {
            // Stopping leaves api.host.override on this closed port until tearDown clears it.
            old.stop(0);
        }
    }

    /** Answers every request with json and sends the app there. */
    private static HttpServer serve(String json) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body.
        s.createContext("/", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        System.setProperty("api.host.override", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    @Test
    public void detailWithoutGameShowsTheScreenAndStartDoesNothing() throws Exception {
        // A code 1 answer whose data has an empty videos list and no game.
        HttpServer noGame = serve("{\"code\":1,\"data\":{\"videos\":[]}}");
        try {
            GameDetailActivity a = open("1001");
            assertEquals(View.GONE, a.findViewById(R.id.ly).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.rv_for_rank_gp).getVisibility());
            // An empty log for the RetrofitHttp tag means none of the response callbacks threw on
            // the missing game.
            assertEquals("[]", ShadowLog.getLogsForTag("RetrofitHttp").toString()); // no callback threw
            // Granting the permission takes the permission request out of the way, so the
            // still-visible button shows the click started nothing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            a.findViewById(R.id.start_game).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.start_game).getVisibility());
        } finally {
            noGame.stop(0);
        }
    }

    @Test
    public void startGameAsksForStorageThenDownloadsAndInstallsThePlugin() throws Exception {
        GameDetailActivity a = open("1001");
        a.findViewById(R.id.start_game).performClick();
        // Without the permission the first click only asks for WRITE_EXTERNAL_STORAGE and installs
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(PluginManager.getInstance().isInstalled("com.example.game.star"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.start_game).performClick();
        // With the permission the button hides at once, the status reaches the installing text,
        // and then the plugin package is installed.
        assertEquals(View.GONE, a.findViewById(R.id.start_game).getVisibility());
        waitFor(() -> "安装中".equals(((TextView) a.findViewById(R.id.status)).getText().toString()));
        waitFor(() -> PluginManager.getInstance().isInstalled("com.example.game.star"));
        Intent[] launch = new Intent[1];
        // The storage permission request is a started activity too: wait for the one with a component.
        waitFor(() -> (launch[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && launch[0].getComponent() != null);
        // The launch intent targets the plugin's GameActivity with ACTION_MAIN, and the last
        // tracked event is game_start_button.
        assertEquals(new ComponentName("com.example.game.star", "com.example.game.star.GameActivity"), launch[0].getComponent());
        assertEquals(Intent.ACTION_MAIN, launch[0].getAction());
        assertEquals("game_start_button", BoxTracker.getCalls().get(BoxTracker.getCalls().size() - 1).name);
    }
}
