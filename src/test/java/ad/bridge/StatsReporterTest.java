/*
 * Robolectric tests for StatsReporter, PermissionReporter and ExposureTracker, checked through the
 * calls recorded by the BoxTracker, TCAgent and TDHelper doubles. In the main process an event
 * gets common parameters and reaches both trackers. In a ":plugin" process there is no device_id,
 * and only p_plugin page calls reach TalkingData. Permission denials and item exposures are
 * checked as single BoxTracker events.
 */
package ad.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannevel.box.entity.GameInfo;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    @Before
    public void clear() {
        // The recorders are static, so they are cleared before each test.
        BoxTracker.clear();
        TCAgent.clear();
        TDHelper.clear();
    }

    /**
     * BoxTracker calls become "kind name" and TCAgent calls "kind name label"; any other type in
     * the list fails the cast.
     */
    private static List<String> kinds(List<?> calls) {
        List<String> out = new ArrayList<>();
        for (Object o : calls) {
            if (o instanceof BoxTracker.Call) {
                out.add(((BoxTracker.Call) o).kind + " " + ((BoxTracker.Call) o).name);
            } else {
                TCAgent.Call c = (TCAgent.Call) o;
                out.add(c.kind + " " + c.name + " " + c.label);
            }
        }
        return out;
    }

    @Test
    public void mainProcessEventGetsCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", "g1");
        StatsReporter.trackEvent("game_detail", params);
        StatsReporter.trackPagePause("p_fragment_game", new HashMap<>());
        // BoxTracker records page pauses with a null name.
        assertEquals(Arrays.asList("event game_detail", "pagePause null"), kinds(BoxTracker.getCalls()));
        assertTrue(BoxTracker.getCalls().get(0).data.keySet()
                .containsAll(Arrays.asList("game_id", "device_id", "is_travel", "user_id", "gender")));
        // The trailing space means the TCAgent label is empty here, whereas in the other-process
        // test it is null.
        assertEquals(Arrays.asList("event game_detail "), kinds(TCAgent.getCalls()));
    }

    @Test
    public void otherProcessGoesThroughProvider() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The current pid is mapped to a process whose name ends in ":plugin", which sends
        // StatsReporter down its other-process path.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.ralmevo.center:plugin", Process.myPid(), null)));
        StatsReporter.trackEvent("login", new HashMap<>());
        StatsReporter.trackPageResume("p_plugin", new HashMap<>());
        StatsReporter.trackPagePause("p_plugin", new HashMap<>());
        StatsReporter.trackPageResume("p_fragment_me", new HashMap<>());
        assertEquals(Arrays.asList("event login", "pageResume p_plugin", "pagePause null", "pageResume p_fragment_me"),
                kinds(BoxTracker.getCalls()));
        // The common device_id is not added on this path.
        assertFalse(BoxTracker.getCalls().get(0).data.containsKey("device_id"));
        // only p_plugin reaches the TalkingData page calls, once each
        assertEquals(Arrays.asList("event login null", "pageStart p_plugin null", "pageEnd p_plugin null"), kinds(TCAgent.getCalls()));
        // TDHelper also sees only p_plugin, once resumed and once paused.
        assertEquals(Arrays.asList("resumed p_plugin", "paused p_plugin"), TDHelper.getCalls());
    }

    @Test
    public void deniedPermissionsReported() {
        Activity current = Robolectric.buildActivity(Activity.class).setup().get(); // ActivityHolder keeps it weakly
        // CAMERA has the rationale flag set, while RECORD_AUDIO keeps the default of false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        String[] asked = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // With true, b_denied_neveraskagain lists both asked permissions; with false,
        // b_denied_permission lists only CAMERA, the one with the rationale flag. Every name is
        // followed by a comma, the last one included.
        PermissionReporter.reportDenied(true, asked);
        PermissionReporter.reportDenied(false, asked);
        assertEquals(Arrays.asList("event b_denied_neveraskagain", "event b_denied_permission"), kinds(BoxTracker.getCalls()));
        assertEquals("android.permission.CAMERA,android.permission.RECORD_AUDIO,",
                BoxTracker.getCalls().get(0).data.get("denied_permission"));
        assertEquals("android.permission.CAMERA,", BoxTracker.getCalls().get(1).data.get("denied_permission"));
        assertSame(current, ActivityHolder.getInstance().getActivity());
    }

    /**
     * A minimal adapter with no header and TextView rows; getData exposes the games list the
     * tracker reads.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataAdapter<GameInfo> {
        final List<GameInfo> games = new ArrayList<>();
        public List<GameInfo> getData() { return games; }
        public int getHeaderLayoutCount() { return 0; }
        public int getItemCount() { return games.size(); }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) { }
    }

    @Test
    public void gameShownLongEnoughIsExposedOnceWhileRegistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter();
        // Two games, g0 and g1, at positions 0 and 1.
        for (int i = 0; i < 2; i++) {
            GameInfo game = new GameInfo();
            game._id = "g" + i;
            game.position = i;
            adapter.games.add(game);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        ExposureTracker<Adapter, GameInfo> tracker = new ExposureTracker<>();
        tracker.setRecyclerView(list);
        tracker.setAdapter(adapter);
        tracker.register();
        activity.setContentView(list);
        // Idling lets the list lay out both rows so the tracker can see them.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.games.get(0).explosureTime -= 1000;
        adapter.games.get(1).explosureTime = Long.MAX_VALUE; // g1 not shown long enough, whatever the clock
        // Two passes in a row: g0 must be exposed only once.
        tracker.exposeVisibleItems();
        tracker.exposeVisibleItems();
        tracker.unregister();
        // Even with g1's time reset to 0, the unregistered tracker must report nothing.
        adapter.games.get(1).explosureTime = 0;
        tracker.exposeVisibleItems();
        assertEquals(Arrays.asList("event game_exposure"), kinds(BoxTracker.getCalls()));
        assertEquals("g0", BoxTracker.getCalls().get(0).data.get("game_id"));
        // act_itemindex carries the game's position as a string.
        assertEquals("0", BoxTracker.getCalls().get(0).data.get("act_itemindex"));
    }
}
