/*
 * Robolectric tests cover GameFragment, which is page 0 of HomeActivity. setUp starts an HTTP
 * server and clears BoxTracker's recorded calls so events() sees only this test's calls, and
 * tearDown stops the server. Each test must call openHome first, because it builds the activity,
 * sets controller, fragment and root, and waits until the grid holds two games. grid() and strip()
 * return the two lists' adapters, and events() filters tracker calls by name. The tests check
 * loading, paging, error and retry, login-listener registration, taps and exposure reporting.
 */
package com.lannevel.box.ui.fragment;

import static com.lannevel.box.AccountTestSupport.idle;
import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannevel.box.AccountTestSupport;
import com.lannevel.box.entity.GameInfo;
import com.lannevel.box.ui.activity.GameDetailActivity;
import com.lannevel.box.ui.activity.HomeActivity;
import com.lannevel.box.ui.activity.LoginNewActivity;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.ralmevo.center.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.bridge.BaseQuickAdapter;
import ad.bridge.UserManager;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {
    /**
     * Kept so tearDown can stop it and the retry test can point api.host.override back at its
     * port.
     */
    private HttpServer server;
    /**
     * Set by openHome; every test calls openHome before using these.
     */
    private ActivityController<HomeActivity> controller;
    private View root;
    private GameFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
        BoxTracker.clear();
    }

    @After
    public void tearDown() {
        AccountTestSupport.stopServer(server);
    }

    private void openHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Index 0 of the support fragments is the game tab.
        fragment = (GameFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        root = fragment.getView();
        // Loading is asynchronous; two games is what the first page returns, so later tests take 2
        // as the full list.
        waitFor(() -> grid().getData().size() == 2);
    }

    /**
     * The grid adapter also counts a header row, so getItemCount is one more than
     * getData().size().
     */
    private BaseQuickAdapter grid() {
        return (BaseQuickAdapter) ((RecyclerView) root.findViewById(R.id.rv)).getAdapter();
    }

    private BaseQuickAdapter strip() {
        return (BaseQuickAdapter) ((RecyclerView) root.findViewById(R.id.usual_rv)).getAdapter();
    }

    /**
     * Each matching call's data is turned into text with String.valueOf, so tests can match
     * substrings; data that is null becomes "null".
     */
    private static List<String> events(String name) {
        List<String> out = new ArrayList<>();
        for (BoxTracker.Call c : BoxTracker.getCalls()) {
            if (name.equals(c.name)) out.add(String.valueOf(c.data));
        }
        return out;
    }

    @Test
    public void gamesTabShowsMineStripAndGridAndReportsItsPage() throws Exception {
        openHome();
        assertEquals(1, strip().getData().size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.top_gp).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ly).getVisibility());
        assertEquals(3, grid().getItemCount()); // header + 2 games
        assertTrue(events("p_fragment_game").size() > 0);
        // Pausing ends the page visit, which must record a pagePause call whose data includes a
        // duration.
        controller.pause();
        boolean paused = false;
        for (BoxTracker.Call c : BoxTracker.getCalls()) {
            paused |= "pagePause".equals(c.kind) && c.data.containsKey("duration");
        }
        assertTrue(paused);
    }

    @Test
    public void loadMorePastLastPageKeepsGridAndShowsNoMore() throws Exception {
        openHome();
        SmartRefreshLayout srl = root.findViewById(R.id.srl);
        // onLoadMore is called directly; since there is no further page, the layout's private
        // mFooterNoMoreData flag, read by reflection, turns true while the grid keeps its two
        // games.
        fragment.onLoadMore(srl);
        Field noMore = SmartRefreshLayout.class.getDeclaredField("mFooterNoMoreData");
        noMore.setAccessible(true);
        waitFor(() -> (Boolean) noMore.get(srl));
        assertEquals(2, grid().getData().size());
        // A refresh after reaching the end must reload the same two games instead of appending to
        // them.
        fragment.onRefresh(srl);
        waitFor(() -> !srl.isRefreshing());
        assertEquals(2, grid().getData().size());
    }

    @Test
    public void recreatedViewListensToLoginOnceAndDestroyedFragmentNotAtAll() throws Exception {
        openHome();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Detaching and re-attaching destroys and rebuilds the fragment's view while the fragment
        // lives on; exactly one entry afterwards shows the old view's registration was removed
        // before the new one was added.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        idle();
        Field listeners = UserManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        List<?> registered = (List<?>) listeners.get(UserManager.getInstance());
        assertEquals(1, Collections.frequency(registered, fragment));
        controller.pause().stop().destroy();
        idle();
        assertEquals(0, Collections.frequency(registered, fragment));
    }

    @Test
    public void failedLoadShowsErrorAndRetryReloads() throws Exception {
        openHome();
        System.setProperty("api.host.override", "http://127.0.0.1:1");
        // onLoginChanged reloads the list, and with the host pointed at a refused port the load
        // fails and shows the error layout.
        fragment.onLoginChanged();
        waitFor(() -> root.findViewById(R.id.network_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ly).getVisibility());
        // Pointing the override back at the test server lets the retry button's reload succeed and
        // hide the error layout.
        System.setProperty("api.host.override", "http://127.0.0.1:" + server.getAddress().getPort());
        root.findViewById(R.id.refresh).performClick();
        waitFor(() -> root.findViewById(R.id.ly).getVisibility() == View.GONE);
        assertEquals(2, grid().getData().size());
    }

    @Test
    public void tapOpensLoginWhenLoggedOutAndDetailWhenLoggedIn() throws Exception {
        openHome();
        RecyclerView rv = root.findViewById(R.id.rv);
        // Position 0 is the header, so position 1 is the first game; while logged out the tap must
        // open login.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        AccountTestSupport.login();
        // The shadow clock moves one second before each later tap, so no two taps fall within the
        // same second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        // Position 2 is the second game, "1002"; the grid passes from=2, while the strip below
        // passes from=1.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("id"));
        assertEquals(2, intent.getIntExtra("from", 0));
        assertEquals(1, events("game_all_click").size());
        assertTrue(events("game_detail").get(0).contains("game_list"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView usual = root.findViewById(R.id.usual_rv);
        usual.findViewHolderForAdapterPosition(0).itemView.performClick();
        intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("1001", intent.getStringExtra("id"));
        assertEquals(1, intent.getIntExtra("from", 0));
        assertTrue(events("game_detail").get(1).contains("mine_game"));
    }

    @Test
    public void gamesOnScreenLongEnoughAreReportedOnPauseUnderTheirOwnIds() throws Exception {
        openHome();
        // Setting each title to its id makes the text a tile shows equal to the game id, so the
        // on-screen list can be read from the tiles.
        for (Object shown : grid().getData()) ((GameInfo) shown).appName = ((GameInfo) shown)._id;
        List<GameInfo> more = new ArrayList<>();
        // Thirty more games make 32 in all, more than fit on screen, so some tiles are off screen;
        // the size check below confirms it.
        for (int i = 0; i < 30; i++) {
            GameInfo game = new GameInfo();
            game._id = game.appName = "g" + i;
            more.add(game);
        }
        grid().addData(more);
        idle();
        RecyclerView rv = root.findViewById(R.id.rv);
        List<String> onScreen = new ArrayList<>(); // game ids read from the grid's tiles inside its padding
        for (int c = 0; c < rv.getChildCount(); c++) {
            View tile = rv.getChildAt(c);
            // Skips the header tile, which holds usual_rv, and any tile whose top is at or below
            // the bottom padding edge.
            if (tile.findViewById(R.id.usual_rv) == null && tile.getTop() < rv.getHeight() - rv.getPaddingBottom()) {
                onScreen.add(((TextView) tile.findViewById(R.id.tv)).getText().toString());
            }
        }
        assertTrue(onScreen.size() < 32);
        Thread.sleep(700); // ExposureTracker measures with System.currentTimeMillis
        // Pausing flushes the exposures; only the games on screen for the waited time must be
        // reported, in the same order and under their own game_id values.
        controller.pause();
        List<String> reported = new ArrayList<>();
        for (BoxTracker.Call c : BoxTracker.getCalls()) {
            if ("game_exposure".equals(c.name)) reported.add(c.data.get("game_id"));
        }
        assertEquals(onScreen, reported);
    }
}
