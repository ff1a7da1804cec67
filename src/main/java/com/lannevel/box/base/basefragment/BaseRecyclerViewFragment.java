/*
 * Builds a pull-to-refresh list screen once and reuses it. onCreateView inflates the layout and
 * asks subclasses for the presenter, adapter, empty view and loading view. It also wires the
 * scroll and refresh listeners. The first refresh starts from whichever of setUserVisibleHint or
 * onResume first sees the fragment visible, and firstRefreshPending guards it. Refreshes go
 * through startRefresh to the presenter's onAttach, while reaching the exact bottom of the list at
 * scroll idle asks the presenter's onUpdate for more. The presenter's numeric status, read and
 * written here, gates both paths.
 */
package com.lannevel.box.base.basefragment;

import ad.bridge.AbstractVideoAdapter;
import ad.bridge.BasePresenter;
import ad.bridge.LogUtil;
import ad.bridge.PresenterView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.box.base.baseloader.DefaultBottomLoadingView;
import com.lannevel.box.base.baseloader.ILoadingView;
import com.lannevel.box.fragment.BaseFragment;
import com.ralmevo.center.R;

/**
 * Recyclerview fragment的基类
 */
public abstract class BaseRecyclerViewFragment extends BaseFragment implements PresenterView,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "BaseRecyclerViewFragment";

    // root view
    protected View rootView;
    // 整体容器
    protected RelativeLayout totalContainer;
    protected ViewGroup noDataContainer;
    // 错误信息容器
    protected View networkView;
    // recycler view
    protected RecyclerView recyclerView;
    // swip to refresh
    protected SwipeRefreshLayout swipeRefreshLayout;
    // loading view
    protected ILoadingView loadingView;
    // loader
    protected BasePresenter loader;
    // shape view
    private View shapeView;
    // adapter
    protected AbstractVideoAdapter adapter;
    // 是否支持加载更多数据
    protected boolean loadMoreEnabled = false;
    // 是否需要加载的时候显示shape view
    protected boolean showShapeView = false;
    /**
     * Cleared by whichever of setUserVisibleHint or onResume starts the first refresh; once it is
     * false, neither starts another automatic refresh.
     */
    protected boolean firstRefreshPending = true;
    // 顶部容器
    private RelativeLayout topContainer;
    /**
     * Set just before onUpdate asks for more items; while it is true, tryLoadMore returns at once.
     * This class only ever sets it to true, so clearing it is up to subclasses.
     */
    protected boolean loadingMore = false;
    private ScrollListener scrollListener;
    private TextView refreshTips;
    /**
     * Bound to the main looper; onDestroy clears every pending callback and message on it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean hasPendingLoad = false;
    private boolean hasPendingUpdate = false;
    /**
     * Copied from shouldAutoLoad during view creation; when false, neither the visibility hint nor
     * onResume starts the first refresh.
     */
    private boolean autoLoadEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call; later calls, for example when the view is
        // recreated, return the same rootView with its listeners and adapter already attached.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            topContainer = rootView.findViewById(R.id.top_container);
            this.onTopContainerReady(topContainer);
            recyclerView = rootView.findViewById(R.id.recyvlerview);
            recyclerView.setNestedScrollingEnabled(false);
            shapeView = rootView.findViewById(R.id.shape);
            refreshTips = rootView.findViewById(R.id.refresh_tips);
            if (showShapeView) {
                shapeView.setVisibility(View.VISIBLE);
            }
            // A loader that is already set is kept; otherwise the subclass factory supplies one
            // and this fragment registers as its view.
            if (loader == null) {
                loader = createLoader();
                if (loader != null) {
                    loader.setView(this);
                }
            }
            autoLoadEnabled = shouldAutoLoad();
            adapter = createAdapter();
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
            // Runs after the adapter is attached, so subclasses can set a layout manager here;
            // tryLoadMore later calls getLayoutManager() without a null check and relies on one
            // being set.
            onRecyclerViewReady(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, a spinner still showing while the loader reports
                    // status 1 is turned off, and then the bottom-of-list check for loading more
                    // runs.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 重置下拉刷新的状态
                        if (loader != null && loader.getStatus() == 1 &&
                                swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                            LogUtil.logdf("reset_state", "reset_state----------------------");
                        }
                        tryLoadMore();
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Stays 0 when there are no children, so an empty list keeps pull-to-refresh
                    // enabled; a first child scrolled partly off the top has a negative top, e.g.
                    // -40, which disables it.
                    int firstVisbleItemTop = 0;
                    if (recyclerView != null && recyclerView.getChildCount() != 0) {
                        firstVisbleItemTop = recyclerView.getChildAt(0).getTop();
                    }
                    // 只有列表滚动到顶部时才允许下拉刷新
                    swipeRefreshLayout.setEnabled(firstVisbleItemTop >= 0);
                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }
            });
            // Read once here, so a later change in what isLoadMoreEnabled returns has no effect
            // unless loadMoreEnabled is set directly.
            loadMoreEnabled = isLoadMoreEnabled();
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
            noDataContainer = rootView.findViewById(R.id.no_data_view);
            // A null from createNoDataView falls back to base_no_data_layout; either view fills
            // noDataContainer.
            View noDataView = createNoDataView();
            if (noDataView == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.base_no_data_layout, null);
                noDataContainer.addView(view, params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                noDataContainer.addView(noDataView, params);
            }
            networkView = rootView.findViewById(R.id.network_view);
            networkView.setOnClickListener(this);
            // As with the empty view, a null from the subclass falls back to
            // DefaultBottomLoadingView.
            loadingView = createLoadingView();
            if (loadingView == null) {
                loadingView = new DefaultBottomLoadingView(getActivity());
            }
            totalContainer = rootView.findViewById(R.id.total_container);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Subclasses return false to stop setUserVisibleHint and onResume from starting the first
     * refresh; the value is read once in onCreateView.
     */
    public boolean shouldAutoLoad() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are skipped and firstRefreshPending stays true,
        // so a later hint or onResume still starts the first refresh. Both paths clear
        // firstRefreshPending, so the first refresh starts once.
        if (autoLoadEnabled && isVisibleToUser && loader != null && getView() != null) {
            if (firstRefreshPending) {
                firstRefreshPending = false;
                startRefresh();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers fragments that never receive a hint change, since getUserVisibleHint() defaults
        // to true; the loader null check is left to startRefresh.
        if (getUserVisibleHint() && firstRefreshPending && autoLoadEnabled) {
            firstRefreshPending = false;
            startRefresh();
        }
    }

    protected void startRefresh() {
        // Skips when there is no loader, when the status is already 3, or when onValidate rejects
        // this page name. Status 3 is set before onAttach, so repeated calls made before the
        // loader changes it start only one request.
        if (loader != null && loader.getStatus() != 3 && loader.onValidate(getPageName())) {
            loader.setStatus(3);
            // hideLoadingViews turns the spinner off, so setRefreshing(true) must come after it.
            hideLoadingViews();
            swipeRefreshLayout.setRefreshing(true);
            loader.onAttach(null);
        }
    }

    protected void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.onDestroy();
        }
        // Drops every posted runnable and message so that none runs after the fragment is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 隐藏所有的loading view
     */
    public void hideLoadingViews() {
        // Because startRefresh calls this, the list itself is set to GONE at the start of each
        // refresh until other code shows it again.
        swipeRefreshLayout.setRefreshing(false);
        setViewVisible(loadingView, false);
        setViewVisible(networkView, false);
        setViewVisible(recyclerView, false);
        setViewVisible(noDataContainer, false);
    }

    /**
     * Has the same two callbacks as RecyclerView.OnScrollListener; the internal scroll listener
     * forwards each event to scrollListener when it is set.
     */
    public interface ScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * 下面几个方法子类来实现
     */
    public abstract void onRecyclerViewReady(RecyclerView recyclerView);

    public void onTopContainerReady(RelativeLayout topContainer) {
    }

    public abstract View createNoDataView();

    public abstract ILoadingView createLoadingView();

    public abstract AbstractVideoAdapter createAdapter();

    public abstract BasePresenter createLoader();

    public abstract boolean isLoadMoreEnabled();

    /**
     * An overriding layout must contain the ids that onCreateView uses without null checks:
     * recyvlerview, swiperefreshlayout, no_data_view and network_view, plus shape when
     * showShapeView is true.
     */
    public int getLayoutResId() {
        return R.layout.base_recyclerview_fragment_layout;
    }

    /**
     * Runs at every scroll idle; it goes on only if load-more is on, no load-more is in progress,
     * no spinner shows and the status is not 4.
     */
    protected void tryLoadMore() {
        if (!loadMoreEnabled || loadingMore) {
            return;
        }
        // 下拉刷新中拒绝加载
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        // 状态为4时拒绝加载
        if (loader != null && 4 == loader.getStatus()) {
            return;
        }
        // Takes the last child the layout manager has laid out; a null child ends the check.
        View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
        if (lastView == null)
            return;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastView.getLayoutParams();
        // The child's bottom plus its margin is compared with the list's inner bottom. For
        // example, a child ending at 1180 with margin 20 gives 1200, which matches a list bottom
        // of 1240 minus padding 40.
        int last = lastView.getBottom() + params.bottomMargin;

        int bottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
        int position = recyclerView.getLayoutManager().getPosition(lastView);

        // Only an exact pixel match together with the adapter's final item counts, so a list too
        // short to fill the screen never triggers loading more.
        if ((last == bottom) &&
                position == recyclerView.getLayoutManager().getItemCount() - 1) {
            // 列表底部状态
            if (loader != null && loader.getStatus() == 1) {
                loadingMore = true;
                loader.onUpdate(null);
            }
        }
    }
}
