/*
 * Pages through the videos held in GameVideoCache, one full screen per page, starting at the index
 * passed in the "po" extra; tapping a video starts its download. A local "action_finish" broadcast
 * closes the screen. JZVideoPlayer is paused, released and given back presses in step with the
 * activity's lifecycle. The cache must be filled before launch, because an empty list closes the
 * screen at once.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.GameVideoCache;
import ad.bridge.ListVideoAdapter;
import ad.bridge.VideoDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.entity.GameVideo;
import com.ralmevo.center.R;

import java.util.List;

/** Full-screen pager of a game's videos, opened at extra "po". */
public class GameVideoActivity extends AppBoxBaseActivity {

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_video);
        // Registered before the early return so that onDestroy, which always unregisters, stays
        // balanced even when the list is empty.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("action_finish"));
        final List<GameVideo> videos = GameVideoCache.getVideos();
        if (videos.isEmpty()) {
            finish();
            return;
        }
        // Clamps the start index into the list: with 5 videos, po 7 becomes 4 and po -2 becomes 0.
        int po = Math.max(0, Math.min(getIntent().getIntExtra("po", 0), videos.size() - 1));
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Snapping makes each swipe settle on a single video.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        ListVideoAdapter adapter = new ListVideoAdapter(this, videos);
        adapter.setInitPosition(po);
        adapter.setItemClickListener(new ListVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // VideoDownloader ignores the tap while another download is running.
                VideoDownloader.download(GameVideoActivity.this, videos.get(position).video_url);
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Hands the detached page to JZVideoPlayer so that playback bound to it can be
                // ended.
                JZVideoPlayer.onChildViewDetachedFromWindow(view);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(po);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // true means the player used the press itself, so the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "p_game_video_activity";
    }
}
