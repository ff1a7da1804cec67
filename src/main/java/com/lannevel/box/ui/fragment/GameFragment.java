/*
 * Fetches pages of games from a server endpoint and shows them in a three-column grid whose
 * scrolling header is a horizontal strip. loadGames sends currentPage and pageSize, then merges
 * the response's "data" object into both adapters: page 1 replaces their contents and later pages
 * append. handleResponse stores hasNextPage from the response, and onCompleted reads it to set the
 * footer's end state. Taps in either list check login, then open the detail screen with a source
 * code and stats events, or else open login. An exposure tracker bound to the grid runs while the
 * fragment is resumed and visible.
 */
package com.lannevel.box.ui.fragment;

import ad.bridge.ActivityUtils;
import ad.bridge.ExposureTracker;
import ad.bridge.GameInfoCardAdapter;
import ad.bridge.GameInfoPlayAdapter;
import ad.bridge.StatsReporter;
import ad.bridge.StringUtils;
import ad.bridge.UserManager;

import ad.bridge.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.GetRequest;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.entity.GameInfo;
import com.lannevel.box.entity.GameInfoResult;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.ui.activity.GameDetailActivity;
import com.lannevel.box.ui.activity.LoginNewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.ralmevo.center.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game tab: a three-column grid of all games, topped by a horizontal strip of the user's own
 * games, paged from the server. Pull, the retry button and a login change all restart at page 1.
 * The onLoadMore callback instead advances one page.
 */
public class GameFragment extends BaseFragment implements 
        UserManager.LoginStateListener, OnLoadMoreListener, OnRefreshListener,
        View.OnClickListener {

    /**
     * Overlay holding the loading and network-error views. updateStateView shows it while either
     * state is active and hides it otherwise.
     */
    private View clickableContainer;

    private View loadingView;
    private View networkErrorView;

    private GameInfoCardAdapter usualGamesAdapter;
    private RecyclerView usualRecyclerView;

    private GameInfoPlayAdapter allGamesAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView gameRecyclerView;

    private Group topGroup;

    /**
     * One-based page for the next request. The retry button, pull-to-refresh and login changes
     * reset it to 1, and onLoadMore increments it.
     */
    private int currentPage = 1;
    /**
     * 21 items fill exactly seven rows of the three-column grid.
     */
    private int pageSize = 21;
    /**
     * Stays false until a parsed response sets it. A failed request keeps the previous value.
     */
    private boolean hasNextPage = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initViews must run before loadGames, because the load's state overlay and callbacks use
        // views it binds; updateStateView would return early with nothing bound.
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        initViews(view);
        loadGames(true);
        // Paired with removeListener in onDestroyView, so each created view registers once.
        UserManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserManager.getInstance().removeListener(this);
        // Forces the next onResume to build a tracker bound to the new view's grid and adapter
        // rather than the destroyed ones.
        exposureHelper = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            UserManager.getInstance().isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View view) {

        clickableContainer = view.findViewById(R.id.ly);
        // The empty listener makes the overlay clickable, so it consumes touches while shown
        // instead of passing them to views beneath it.
        clickableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadingView = view.findViewById(R.id.loading);
        networkErrorView = view.findViewById(R.id.network_error);
        // The retry button is the only reload path besides first creation that shows the
        // full-screen loading overlay.
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                loadGames(true);
            }
        });

        refreshLayout = view.findViewById(R.id.srl);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()).setSpinnerStyle(SpinnerStyle.Scale));   //指定为经典Footer
        // With auto load-more off, the next page is requested only when the user drags the footer,
        // which calls onLoadMore.
        refreshLayout.setEnableAutoLoadMore(false);

        // The fragment is registered once under each listener type.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);


        gameRecyclerView = view.findViewById(R.id.rv);
        gameRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        allGamesAdapter = new GameInfoPlayAdapter(R.layout.item_game);
        // Paging runs through the refresh layout's footer, not the adapter's own load-more.
        allGamesAdapter.setEnableLoadMore(false);

        // Inflated with the grid's parent for layout params but not attached, because
        // addHeaderView below places it inside the grid so it scrolls with the items.
        View usuaView = getLayoutInflater().inflate(R.layout.layout_usual_game, (ViewGroup) gameRecyclerView.getParent(), false);
        usualRecyclerView = usuaView.findViewById(R.id.usual_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        usualRecyclerView.setLayoutManager(layoutManager);
        topGroup = usuaView.findViewById(R.id.top_gp);
        // Stays hidden until a page-1 response carries a non-empty mine list.
        topGroup.setVisibility(View.GONE);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_game_all));
        usualRecyclerView.addItemDecoration(dividerItemDecoration);
        usualGamesAdapter = new GameInfoCardAdapter(R.layout.item_game_usual);
        usualRecyclerView.setAdapter(usualGamesAdapter);
        usualGamesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap rejected here does nothing at all, not even the login redirect.
                if (ActivityUtils.isFastDoubleClick()) {
                    return;
                }

                // The size check guards against a position past the data, for example after a
                // page-1 reload cleared the list. Logged-out users and out-of-range positions both
                // go to login. A valid tap logs game_mine_click, opens the detail screen with
                // from=1, then logs game_detail with from "mine_game".
                if (UserManager.getInstance().isLoggedIn() && usualGamesAdapter.getData().size() > position) {
                    String name = usualGamesAdapter.getData().get(position).apkUrl;
                    String substring = name.substring(name.lastIndexOf("/") + 1, name.length());
                    HashMap<String, String> analysisPropsMap = new HashMap();
                    String gameid = usualGamesAdapter.getData().get(position)._id;
                    analysisPropsMap.put("game_id", gameid);
                    StatsReporter.trackEvent("game_mine_click", analysisPropsMap);
                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                    intent.putExtra("id", usualGamesAdapter.getData().get(position)._id);
                    intent.putExtra("name", usualGamesAdapter.getData().get(position).appName);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    analysisPropsMap = new HashMap();
                    analysisPropsMap.put("game_id", usualGamesAdapter.getData().get(position)._id);
                    analysisPropsMap.put("from", "mine_game");
                    StatsReporter.trackEvent("game_detail", analysisPropsMap);
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
            }
        });
        allGamesAdapter.addHeaderView(usuaView);
        // The grid listens for child-view clicks, while the strip above listens for whole-item
        // clicks.
        allGamesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (ActivityUtils.isFastDoubleClick()) {
                    return;
                }

                // Same flow as the strip, but it logs game_all_click, passes from=2 and tags
                // game_detail with "game_list".
                if (UserManager.getInstance().isLoggedIn() && allGamesAdapter.getData().size() > position) {
                    String name = allGamesAdapter.getData().get(position).apkUrl;
                    String substring = name.substring(name.lastIndexOf("/") + 1, name.length());
                    HashMap<String, String> analysisPropsMap = new HashMap();
                    analysisPropsMap.put("game_id", allGamesAdapter.getData().get(position)._id);
                    StatsReporter.trackEvent("game_all_click", analysisPropsMap);
                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                    intent.putExtra("id", allGamesAdapter.getData().get(position)._id);
                    intent.putExtra("name",allGamesAdapter.getData().get(position).appName);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                    analysisPropsMap = new HashMap();
                    analysisPropsMap.put("game_id", allGamesAdapter.getData().get(position)._id);
                    analysisPropsMap.put("from", "game_list");
                    StatsReporter.trackEvent("game_detail", analysisPropsMap);
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }

            }
        });

        gameRecyclerView.setAdapter(allGamesAdapter);

    }

    /**
     * showLoadingForState is true only on first creation and retry. Pull, load-more and login
     * reloads rely on the refresh layout's header and footer, or show no indicator.
     */
    private void loadGames(final boolean showLoadingForState) {
        // Captures the requested page, so the response is merged by the page it answers even if
        // currentPage changes before it returns.
        final int page = currentPage;
        if (showLoadingForState) {
            updateStateView(true, false);
        }

        GetRequest getRequest = RetrofitHttpManager.get("http://game-api.example/game/index");
        // Values go as strings, for example page=2 and page_size=21 for the second page.
        getRequest.params("page", currentPage + "")
                .params("page_size", pageSize + "")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object responseBody) {
                        handleResponse((String)responseBody);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Shows the error overlay and hides the loading view.
                        updateStateView(false, true);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Callbacks can arrive after the host activity is gone. Touching the views
                        // then is skipped.
                        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        // For example, has_next false on the last page makes the footer show its
                        // no-more-data state instead of simply ending the load animation.
                        if (!hasNextPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    public void handleResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        // The overlay is hidden before parsing. A null result or a JSON error
                        // shows the error view again.
                        refreshLayout.finishRefresh();
                        updateStateView(false, false);

                        // analysis data
                        if (StringUtils.isNotEmpty(response)) {
                            try {
                                JSONObject rootObject = new JSONObject(response);
                                GameInfoResult resultData = GsonUtils.fromJson(rootObject.optString("data"), new TypeToken<GameInfoResult>() {}.getType());
                                if (resultData != null) {
                                    // Only page 1 touches the strip. A missing or empty mine list
                                    // hides the group but leaves its old items in the adapter.
                                    if (page ==1) {
                                        if (resultData.mine != null && resultData.mine.size() > 0) {
                                            usualGamesAdapter.getData().clear();
                                            usualGamesAdapter.addData(resultData.mine);
                                            topGroup.setVisibility(View.VISIBLE);
                                        } else {
                                            topGroup.setVisibility(View.GONE);
                                        }

                                    }

                                    if (resultData.all != null && resultData.all.size() > 0) {
                                        // Page 1 replaces the grid and later pages append. For
                                        // example, 21 items on page 1 and 21 on page 2 give 42
                                        // cells. An empty all list on page 1 keeps the previous
                                        // items.
                                        if (page ==1) {
                                            allGamesAdapter.getData().clear();
                                        }
                                        allGamesAdapter.addData(resultData.all);
                                    }
                                    hasNextPage = resultData.has_next;
                                } else {
                                    updateStateView(false, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                updateStateView(false, true);
                            }
                        }
                    }
                });
    }

    /**
     * Created lazily on the first resume of each view, when the grid and adapter already exist, and
     * dropped with the view. It is bound to them only once.
     */
    private ExposureTracker<GameInfoPlayAdapter, GameInfo> exposureHelper;
    @Override
    public void onResume() {
        super.onResume();

        if (exposureHelper == null) {
            exposureHelper = new ExposureTracker<>();
            exposureHelper.setRecyclerView(gameRecyclerView);
            exposureHelper.setAdapter(allGamesAdapter);
        }
        // Tracking starts on every resume. It is flushed and stopped on pause, and also when the
        // tab is hidden.
        exposureHelper.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureHelper != null) {
            exposureHelper.exposeVisibleItems();
            exposureHelper.unregister();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the first resume, when no tracker exists yet, hence the null
        // checks.
        if (isVisibleToUser) {
            if (exposureHelper != null) {
                exposureHelper.register();
            }
        } else {
            if (exposureHelper != null) {
                exposureHelper.exposeVisibleItems();
                exposureHelper.unregister();
            }
        }
    }

    @Override
    public String getPageName() {
        return "p_fragment_game";
    }

    /**
     * This returns early before initViews has bound the overlay. The combinations used are (true,
     * false) for loading, (false, true) for error and (false, false) to hide everything.
     */
    private void updateStateView(boolean isLoading, boolean isNetworkError) {
        if (clickableContainer == null) {
            return;
        }

        if (isLoading || isNetworkError) {
            clickableContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            networkErrorView.setVisibility(isNetworkError ? View.VISIBLE : View.GONE);
        } else {
            clickableContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request, so the captured page is 2 or more and the response
        // appends.
        currentPage++;
        loadGames(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        currentPage = 1;
        loadGames(false);
    }

    @Override
    public void onLoginChanged() {
        // Reloads page 1 without the overlay, so the user's own game strip follows the new login
        // state.
        currentPage = 1;
        loadGames(false);
    }

    @Override
    public void onInfoUpdated() {

    }
}
