/*
 * Shows one game's detail page. On creation it reads the game id, name and source from the
 * launching intent, then fetches the detail JSON and fills in the icon, intro, promoter row and a
 * three-column video grid. For games whose type is above zero it follows up with a rank list,
 * rendered by the inner RankAdapter from the shared rankPlayers list. A full-screen overlay driven
 * by setViewState covers the content while loading or after a failure, and its refresh button
 * reruns loadDetail. The start button hands the APK URL and package to GameInstaller, whose
 * per-game callback drives the progress bar until onDestroy unregisters it, while onResume and
 * onPause toggle that game's network access.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.AppUpdater;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import ad.bridge.ActivityUtils;
import ad.bridge.BaseQuickAdapter;
import ad.bridge.DensityUtils;
import ad.bridge.GameInstaller;
import ad.bridge.GameVideoCache;
import ad.bridge.GameVideoCardAdapter;
import com.bumptech.glide.Glide;
import ad.bridge.ImageLoaderUtil;
import ad.bridge.LogUtil;
import ad.bridge.StatsReporter;
import ad.bridge.PermissionRequest;
import com.bumptech.glide.request.RequestOptions;
import ad.bridge.StringUtils;
import ad.bridge.UserManager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.entity.GameDetailResult;
import com.lannevel.box.entity.GameInfo;
import com.lannevel.box.entity.GameRankPlayerInfo;
import com.lannevel.box.entity.GameVideo;
import com.lannevel.box.ui.custom.ExpandableTextView;
import com.ralmevo.center.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情页
 */
public class GameDetailActivity extends AppBoxBaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent's "id" extra; it keys the detail and rank requests, the GameInstaller
     * callback, the network-access calls and every stats event sent from this page.
     */
    private String gameId;

    /**
     * Taken from the "name" extra and used only as the title text.
     */
    private String gameName;

    /**
     * Hidden while install progress is below 100 or after starting a game that is not yet
     * installed, and shown again when the install reports an error.
     */
    private TextView startGameButton;

    private RecyclerView videoList;

    private ImageView gameIcon;

    private ExpandableTextView introText;

    private TextView videoExpandButton;

    /**
     * True while the grid shows every video rather than the first three; each tap on
     * videoExpandButton flips it.
     */
    private boolean videoExpanded = false;

    private ProgressBar progressBar;

    private TextView statusText;

    /**
     * Covers the page while loading or after an error; its empty click listener swallows taps so
     * the content underneath cannot be touched.
     */
    private View overlayLayout;

    private View loadingView;

    private View networkErrorView;

    /**
     * Read from the "from" extra with a default of 1, and passed to BaseApplication as the current
     * game source when the game is started.
     */
    private int fromSource;

    /**
     * The activity's full video list. The adapter may hold only a three-item subList view of it,
     * and the click handler passes this whole list to GameVideoCache so adapter positions index
     * into it.
     */
    private ArrayList<GameVideo> videos = new ArrayList<>();

    /**
     * Set only when a detail response carries a game. Start clicks are ignored while it is null,
     * and rank loading requires it.
     */
    private GameInfo gameInfo;

    private GameVideoCardAdapter videoAdapter;

    private Group videoGroup;

    private Group promoterGroup;

    private ImageView promoterAvatar;

    private TextView promoterName;

    private TextView promoterTip;

    private RecyclerView rankList;

    private View rankContainer;

    /**
     * Static, so it is built once and shared by all instances: it circle-crops avatars and uses
     * the defaulthead drawable as placeholder, on error and for a null source.
     */
    private static RequestOptions defaultOptions = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.defaulthead).error(R.drawable.defaulthead).fallback(R.drawable.defaulthead);

    /**
     * Backing rows for RankAdapter; each rank response appends to it.
     */
    private ArrayList<GameRankPlayerInfo> rankPlayers = new ArrayList<>();

    /**
     * Created lazily on the first loadRank call, so the adapter is attached to rankList only once.
     */
    private RankAdapter rankAdapter;

    /**
     * The order matters. The layout must be set before loadIntentExtras looks up the title view,
     * and initViews must run before loadDetail, because setViewState and the response handler use
     * the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_datail);
        loadIntentExtras();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initViews();
        loadDetail();
        initListeners();
    }

    /**
     * When the intent is null, gameId and gameName stay null and the title keeps the text from the
     * layout.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            gameId = intent.getStringExtra("id");
            gameName = intent.getStringExtra("name");
            fromSource = intent.getIntExtra("from", 1);
            TextView title = findViewById(R.id.title);

            // The cast requires the title to sit in a RelativeLayout. The 50dp start and end
            // margins are converted to pixels before they are applied.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.setMarginStart(ActivityUtils.dpToPx(this,50.0F));
            params.setMarginEnd(ActivityUtils.dpToPx(this,50.0F));
            title.setLayoutParams(params);

            title.setText(gameName);
        }
    }

    /**
     * Shows the loading overlay, then requests the detail for gameId. The success callback passes
     * the raw response body, cast to String, to handleDetail.
     */
    protected void loadDetail() {
        setViewState(true, false);
        RetrofitHttpManager.get("http://api.example/game/detail")
                .params("game_id", gameId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleDetail((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // The response can arrive after the page is closing, so the views are left
                        // alone in that case.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        setViewState(false, true);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                    }

                    // Parses the response envelope. A code of 1 means "data" holds a
                    // GameDetailResult; any other code, null data or malformed JSON leaves the
                    // error overlay showing. An empty body only hides the overlay.
                    public void handleDetail(String s) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Hides the overlay before parsing; every failure path below turns it back
                        // on with the error view.
                        setViewState(false, false);
                        if (StringUtils.isNotEmpty(s)) {
                            try {
                                JSONObject resultObject = new JSONObject(s);
                                int result_code = resultObject.optInt("code");
                                if (result_code == 1) {
                                    // The anonymous TypeToken subclass captures the target type
                                    // for Gson.
                                    Type type = new TypeToken<GameDetailResult>() {
                                    }.getType();
                                    GameDetailResult detailResult = GsonUtils.fromJson(resultObject.optString("data"), type);
                                    if (detailResult != null) {
                                        if (detailResult.game != null) {
                                            gameInfo = detailResult.game;
                                            ImageLoaderUtil.loadImage(gameIcon, gameInfo.iconUrl_1_1, DensityUtils.dpToPx(BaseApplication.getHostContext(), 6.0F), R.drawable.default_bg);
                                            // Posted, so setContent runs after the current
                                            // callback returns, by which point the view has
                                            // normally been laid out.
                                            introText.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    introText.setContent(gameInfo.introductions,true);
                                                }
                                            });
                                            introText.setListener(new ExpandableTextView.ExpandListener() {
                                                @Override
                                                public void onExpandChanged(boolean isExpanded) {
                                                    LogUtil.logTagged("wp_test_isExpanded",
                                                        "isExpanded = "+isExpanded);
                                                }
                                            });
                                            // Called here because bindDownloadProgress needs
                                            // gameInfo.packageName, which exists only once the
                                            // detail has arrived.
                                            bindDownloadProgress();
                                        }
                                        if (detailResult.promoter != null) {
                                            promoterGroup.setVisibility(View.VISIBLE);
                                            Glide.with(promoterAvatar.getContext()).load(detailResult.promoter.avatar_image).apply(defaultOptions).into(promoterAvatar);
                                            promoterName.setText(detailResult.promoter.nick_name);
                                            promoterTip.setText(detailResult.promoter.text);
                                        }else{
                                            promoterGroup.setVisibility(View.GONE);
                                        }

                                        if (detailResult.videos != null) {
                                            detailResult.videos.addAll(videos);
                                            if (detailResult.videos.size()>0) {
                                                videos.clear();
                                                videos.addAll(detailResult.videos);
                                                videoGroup.setVisibility(View.VISIBLE);
                                                // With more than three videos, only the first three
                                                // are shown and the expand button appears. For
                                                // example, 5 videos show indices 0 to 2 with the
                                                // button visible, while 3 videos are all shown with
                                                // the button hidden.
                                                if (videos.size()>3){
                                                    videoAdapter.setNewData(videos.subList(0,3));
                                                    videoExpandButton.setVisibility(View.VISIBLE);
                                                }else{
                                                    videoAdapter.setNewData(videos);
                                                    videoExpandButton.setVisibility(View.GONE);
                                                }

                                            }else{
                                                videoGroup.setVisibility(View.GONE);
                                                videoExpandButton.setVisibility(View.GONE);
                                            }
                                        }else{
                                            videoGroup.setVisibility(View.GONE);
                                            videoExpandButton.setVisibility(View.GONE);
                                        }

                                        // The rank section is shown at once for a positive
                                        // game_type; loadRank's response can hide it again if no
                                        // rows arrive.
                                        if (gameInfo != null && gameInfo.game_type>0) {
                                            loadRank(gameId);
                                            rankContainer.setVisibility(View.VISIBLE);
                                        }else{
                                            rankContainer.setVisibility(View.GONE);
                                        }

                                    } else {
                                        setViewState(false, true);
                                    }

                                } else if (result_code == 1600) {
                                    // Code 1600 shows the error overlay and also asks AppUpdater
                                    // to check for an update.
                                    setViewState(false, true);
                                    AppUpdater.getInstance().checkUpdate(GameDetailActivity.this);
                                } else {
                                    setViewState(false, true);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                setViewState(false, true);
                            }
                        }
                    }
                });
    }

    /**
     * Registers at most one InstallCallback per gameId, skipping when GameInstaller already holds
     * one or the package is already installed. The callback maps install events onto progressBar,
     * statusText and startGameButton, and it stays registered until onDestroy.
     */
    private void bindDownloadProgress() {
        if (GameInstaller.hasCallback(gameId)) {
            return;
        }
        if (null == gameInfo){
            return;
        }
        boolean installed = GameInstaller.isInstalled(gameInfo.packageName);
        if (!installed) {
            GameInstaller.registerCallback(gameId, new GameInstaller.InstallCallback() {
                @Override
                public void onProgress(int progress) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (progressBar != null) {
                        // Any progress below 10 is raised to 10, so the bar shows some fill as
                        // soon as progress arrives. For example, 3 displays as 10 and 55 displays
                        // as 55.
                        if (progress < 10) {
                            progress = 10;
                        }
                        progressBar.setProgress(progress);
                        if (progress<100){
                            // The start button stays hidden while the download is under way, so it
                            // cannot be tapped again mid-install.
                            if (startGameButton!=null&&startGameButton.getVisibility()==View.VISIBLE){
                                startGameButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // On success the bar is filled and the status shows the installing label; the
                    // start button is not restored here.
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                    }
                    if (statusText != null) {
                        statusText.setText("安装中");
                    }
                }

                @Override
                public void onError() {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // The start button is restored so the user can try again.
                    if (startGameButton != null) {
                        startGameButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Fetches the rank for the given id and appends the parsed rows to rankPlayers. It then shows
     * or hides the container depending on whether any rows exist and refreshes the adapter.
     * Request errors are only logged.
     */
    private void loadRank(String gameId) {
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter();
            rankList.setAdapter(rankAdapter);
        }
        RetrofitHttpManager.get("http://api.example/game/rank")
                .params("game_id", gameId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleRank((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtil.logTagged("GAME_RANK", "onSuccess = onError --" + e.getMessage());
                    }

                    public void handleRank(String s) {
                        LogUtil.logTagged("GAME_RANK", "onSuccess = " + s);
                        try {
                            JSONObject resultObject = new JSONObject(s);
                            int result_code = resultObject.optInt("code");
                            // getString throws when "unit" is missing, which sends the whole
                            // response to the catch block even when the code is 1. The same
                            // applies to each row's avatar_image, level and nick_name. The single
                            // top-level unit is copied into every row.
                            String unit = resultObject.getString("unit");
                            if (result_code == 1) {
                                JSONArray jsonArray = resultObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject rankObject = jsonArray.getJSONObject(i);
                                    String avatar_image = rankObject.getString("avatar_image");
                                    int level = rankObject.getInt("level");
                                    String nick_name = rankObject.getString("nick_name");
                                    GameRankPlayerInfo rankPLayerInfo = new GameRankPlayerInfo();
                                    rankPLayerInfo.avatar_image = avatar_image;
                                    rankPLayerInfo.level = level;
                                    rankPLayerInfo.nick_name = nick_name;
                                    rankPLayerInfo.unit = unit;
                                    rankPlayers.add(rankPLayerInfo);
                                }
                                if (rankPlayers.size()>0) {
                                    rankContainer.setVisibility(View.VISIBLE);
                                }else{
                                    rankContainer.setVisibility(View.GONE);
                                }
                                rankAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.logTagged("GAME_RANK", "catch");
                        }
                    }
                });
    }

    /**
     * Finds the views and wires the overlay, the refresh button and the video grid. It must run
     * before initListeners and loadDetail, which use these fields.
     */
    protected void initViews() {
        overlayLayout = findViewById(R.id.ly);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拦截点击，避免传递到下层视图
            }
        });
        loadingView = findViewById(R.id.loading);
        networkErrorView = findViewById(R.id.network_error);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        startGameButton = findViewById(R.id.start_game);
        videoList = findViewById(R.id.rv);
        gameIcon = findViewById(R.id.game_icon);
        introText = findViewById(R.id.expandable_text);
        videoExpandButton = findViewById(R.id.video_expand);
        promoterAvatar = findViewById(R.id.from_avatar);
        promoterName = findViewById(R.id.from_name);
        promoterTip = findViewById(R.id.from_tip);
        // Three columns, so the collapsed three-video view fills exactly one row.
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoAdapter = new GameVideoCardAdapter(R.layout.item_game_video);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (ActivityUtils.isFastDoubleClick()) {
                    return;
                }
                // The full list is handed over through GameVideoCache, and the "po" extra carries
                // the tapped position. The collapsed adapter holds the first three entries of
                // videos, so a position means the same index in both lists.
                GameVideoCache.setVideos(videos);
                Intent intent = new Intent(GameDetailActivity.this, GameVideoActivity.class);
                intent.putExtra("po",position);
                startActivity(intent);
                HashMap<String, String> map = new HashMap<>();
                map.put("game_id", gameId);
                // The video id comes from the adapter's data at the tapped position and is
                // reported with the game id.
                map.put("video_id", videoAdapter.getData().get(position)._id);
                StatsReporter.trackEvent("game_video", map);
            }
        });
        videoList.setAdapter(videoAdapter);
        videoList.setNestedScrollingEnabled(false);
        progressBar = findViewById(R.id.progress);
        // A range of 0 to 100 matches the callback's progress values and the 100 set on success.
        progressBar.setMax(100);
        statusText = findViewById(R.id.status);
        videoGroup = findViewById(R.id.video_gp);
        promoterGroup = findViewById(R.id.from_gp);
        rankList = findViewById(R.id.rv_for_rank);
        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankContainer = findViewById(R.id.rv_for_rank_gp);
    }

    protected void initListeners() {
        // Both buttons are handled by this activity's onClick.
        startGameButton.setOnClickListener(this);
        videoExpandButton.setOnClickListener(this);
    }

    /**
     * Asks for external-storage write access through PermissionRequest with request code 110. The
     * click that triggered it returns early, so the user has to tap start again after granting.
     */
    private void requestStoragePermission() {
        PermissionRequest.with(this)
                .requestCode(110)
                .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).request();
    }

    private boolean hasStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: the start button or the video expand button.
        switch (view.getId()) {
            case R.id.start_game: {
                // Start is ignored until the detail has loaded and when the tap follows the
                // previous one too quickly.
                if (null == gameInfo || ActivityUtils.isFastDoubleClick()) {
                    return;
                }
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                    return;
                }
                // Records the current game id and source on BaseApplication and sends a stats
                // event before launching.
                BaseApplication.setCurrentGameId(gameId);
                BaseApplication.setCurrentGameSource(fromSource);
                HashMap<String, String> map = new HashMap<>();
                map.put("game_id", gameId);
                map.put("user_id", UserManager.getInstance().getUserId());
                StatsReporter.trackEvent("game_start_button", map);
                String apkUrl = gameInfo.apkUrl;
                // The file name is everything after the last slash; for example
                // ".../files/demo.apk" gives "demo.apk". With no slash, lastIndexOf returns -1 and
                // the whole URL is used.
                String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
                GameInstaller.startGame(gameId, gameInfo.apkUrl, apkName, gameInfo.packageName,
                        gameInfo.has_net);
                // The button is hidden for a game that is not installed, leaving the install
                // callback to show progress and restore it on error. It stays visible when the
                // game is installed.
                boolean installed = GameInstaller.isInstalled(gameInfo.packageName);
                if (!installed){
                    startGameButton.setVisibility(View.GONE);
                }else{
                    startGameButton.setVisibility(View.VISIBLE);
                }
            }
            break;
            // This button is visible only when there are more than three videos, which keeps
            // subList(0,3) in bounds. Collapsing swaps the adapter back to the first three, and
            // expanding shows them all.
            case R.id.video_expand:
                if (videoExpanded){
                    videoAdapter.getData().clear();
                    videoAdapter.setNewData(videos.subList(0,3));
                    videoAdapter.notifyDataSetChanged();
                    videoExpandButton.setText("展开");
                }else{
                    videoAdapter.setNewData(videos);
                    videoExpandButton.setText("收起");
                }
                videoExpanded=!videoExpanded;
                break;
        }
    }

    /**
     * When both flags are false the whole overlay is hidden. Otherwise the overlay is shown and
     * the loading and error views are toggled independently. Callers pass (true, false) when a
     * request starts and (false, true) on failure.
     */
    private void setViewState(boolean loading, boolean networkError) {
        if (!networkError && !loading) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            networkErrorView.setVisibility(networkError ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops GameInstaller from calling into this destroyed activity's views.
        GameInstaller.unregisterCallback(gameId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Network access for this game is granted only while the page is in the foreground;
        // onPause revokes it.
        GameInstaller.setNetworkAccess(gameId, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        GameInstaller.setNetworkAccess(gameId, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "p_game_detail_activity";
    }

    /**
     * Renders rankPlayers from the outer activity, inflating rank_list_item once for each row it
     * creates.
     */
    class RankAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRankItem((RankViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRankViewHolder(parent, viewType);
        }

        public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(GameDetailActivity.this).inflate(R.layout.rank_list_item, parent, false);
            return new RankViewHolder(itemView);
        }

        /**
         * Builds the level text as the number followed by the unit, each with its own colour span.
         * For example, level 12 with unit "xx" gives "12xx". Nicknames of seven or more characters
         * are cut to seven, so "abcdefghij" becomes "abcdefg".
         */
        public void bindRankItem(RankViewHolder holder, int position) {
            GameRankPlayerInfo rankPlayerInfo = rankPlayers.get(position);
            ImageLoaderUtil.loadImage(holder.avatarView, rankPlayerInfo.avatar_image, R.drawable.defaulthead);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString levelSpan = new SpannableString(rankPlayerInfo.level + "");
            levelSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#43B6F4")), 0, levelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(levelSpan);
            SpannableString unitSpan = new SpannableString(rankPlayerInfo.unit);
            unitSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#2C2A2D")), 0, unitSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(unitSpan);
            holder.levelText.setText(builder);
            String nickString = rankPlayerInfo.nick_name;
            if (StringUtils.isNotEmpty(nickString)) {
                if (nickString.length()>=7){
                    nickString = nickString.substring(0,7);
                    holder.nickNameText.setText(nickString);
                }else{
                    holder.nickNameText.setText(nickString);
                }
            }
            // The first three places get their own rank icon drawables, loaded through
            // ImageLoaderUtil with an empty URL so the drawable is the fallback. Later places show
            // the 1-based number instead, so position 3 shows "4".
            int pos = position + 1;
            switch (pos) {
                case 1:
                    holder.posIcon.setVisibility(View.VISIBLE);
                    holder.posText.setVisibility(View.GONE);
                    ImageLoaderUtil.loadImage(holder.posIcon, "", R.drawable.rank_pos_1_icon);
                    break;
                case 2:
                    holder.posIcon.setVisibility(View.VISIBLE);
                    holder.posText.setVisibility(View.GONE);
                    ImageLoaderUtil.loadImage(holder.posIcon, "", R.drawable.rank_pos_2_icon);
                    break;
                case 3:
                    holder.posIcon.setVisibility(View.VISIBLE);
                    holder.posText.setVisibility(View.GONE);
                    ImageLoaderUtil.loadImage(holder.posIcon, "", R.drawable.rank_pos_3_icon);
                    break;
                default:
                    holder.posIcon.setVisibility(View.GONE);
                    holder.posText.setVisibility(View.VISIBLE);
                    holder.posText.setText(pos + "");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while rankPlayers is null.
            return rankPlayers == null ? 0 : rankPlayers.size();
        }

        /**
         * Caches the row's child views, found once when the holder is created, so binding does not
         * search the layout again.
         */
        class RankViewHolder extends RecyclerView.ViewHolder {

            ImageView avatarView;

            TextView levelText;

            ImageView posIcon;

            TextView posText;

            TextView nickNameText;

            public RankViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar_iv);
                levelText = itemView.findViewById(R.id.level_tv);
                posIcon = itemView.findViewById(R.id.pos_iv);
                posText = itemView.findViewById(R.id.pos_tv);
                nickNameText = itemView.findViewById(R.id.nick_name_tv);
            }
        }
    }
}
