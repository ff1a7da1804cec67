/*
 * Checks the refresh and load-more flow of BaseRecyclerViewFragment through the minimal
 * ListFragment subclass. Its adapter always reports 30 rows of 50 px, and its presenter logs each
 * callback into the static calls list. The single test attaches the fragment, repeats a refresh,
 * scrolls to the last row, calls tryLoadMore under different loader states and destroys the
 * activity; the final assertion then reads the exact order in which the presenter was called.
 */
package com.lannevel.box.base.basefragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.bridge.AbstractVideoAdapter;
import ad.bridge.BasePresenter;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.lannevel.box.base.baseloader.ILoadingView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewFragmentTest {
    /**
     * Static because the presenter built inside the fragment must reach it; it is never cleared,
     * so another test in this class would see these entries.
     */
    static final List<String> calls = new ArrayList<>();

    public static class ListFragment extends BaseRecyclerViewFragment {
        protected String getPageName() { return "list"; }
        /**
         * Without a layout manager RecyclerView lays out no rows, so scrolling to the last
         * position would never reach the end of the list.
         */
        public void onRecyclerViewReady(RecyclerView r) { r.setLayoutManager(new LinearLayoutManager(getActivity())); }
        public View createNoDataView() { return null; }
        public ILoadingView createLoadingView() { return null; }
        public boolean isLoadMoreEnabled() { return true; }
        public void onRefresh() { startRefresh(); }
        public void onClick(View v) { }
        public AbstractVideoAdapter createAdapter() {
            return new AbstractVideoAdapter<Object>() {
                public int getItemCount() { return 30; }
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int type) {
                    View v = new View(p.getContext());
                    // Width -1 is MATCH_PARENT; the fixed 50 px height gives every row the same
                    // known size.
                    v.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                    return new RecyclerView.ViewHolder(v) { };
                }
                public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            };
        }
        public BasePresenter createLoader() {
            return new BasePresenter<Object>() {
                public void onUpdate(Object c) { calls.add("update"); }
                public void onLoad(Object p) { }
                public void onAttach(Object p) { calls.add("attach"); }
                public void onDestroy() { calls.add("destroy"); }
                // Always returns true, so validation never holds up the attach that follows in the
                // expected log; the log shows it receives a value printing as "list".
                public boolean onValidate(Object p) { calls.add("validate " + p); return true; }
            };
        }
    }

    @Test
    public void refreshesOnFirstShowAndLoadsMoreAtListEnd() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ListFragment f = new ListFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // commitNow attaches the fragment synchronously, so the first refresh has already begun by
        // this line.
        assertEquals(3, f.loader.getStatus());
        f.startRefresh(); // still refreshing: ignored
        f.swipeRefreshLayout.setRefreshing(false); // the data arrived
        f.recyclerView.setVisibility(View.VISIBLE);
        f.recyclerView.scrollToPosition(29);
        // Advancing the looper 100 ms lets the scroll and any scroll listeners run before the
        // load-more calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        f.loader.setStatus(4); // no more data
        f.tryLoadMore();
        f.loader.setStatus(1);
        f.tryLoadMore();
        f.tryLoadMore(); // already loading more
        c.destroy();
        // The log has exactly one update across the repeated startRefresh, the scroll and three
        // tryLoadMore calls, so the calls marked as ignored add none.
        assertEquals("[validate list, attach, update, destroy]", calls.toString());
    }
}
