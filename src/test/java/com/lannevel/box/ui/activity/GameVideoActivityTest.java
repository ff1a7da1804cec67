/*
 * Tests GameVideoActivity, the pager that opens at the position from the po extra over the videos
 * held in GameVideoCache. setUp fills the cache with three entries v1 to v3 whose video and cover
 * URLs point at /files/ on the local server, so playback and saving reach that server. A prompt
 * dialog shows when the pager opens, and each test either answers or dismisses it. Static player
 * state in JZMediaManager and JZVideoPlayer is changed in one test and restored in finally so
 * later tests see the defaults.
 */
package com.lannevel.box.ui.activity;

import static com.lannevel.box.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.lannevel.box.AccountTestSupport;
import com.lannevel.box.entity.GameVideo;
import com.lannevel.box.videoplayer.JZIjkMediaPlayer;
import com.lannevel.box.videoplayer.SmallVideoPlayer;
import com.ralmevo.center.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ad.bridge.GameVideoCache;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import ad.bridge.VideoDownloader;

@RunWith(RobolectricTestRunner.class)
public class GameVideoActivityTest {
    private HttpServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        List<GameVideo> videos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            GameVideo v = new GameVideo();
            v._id = "v" + i;
            v.title = "第" + i + "关";
            v.video_url = base + "video.mp4";
            v.cover_image = base + "cover.png";
            videos.add(v);
        }
        // The cache is filled before any activity opens, since the pager takes its items from it.
        GameVideoCache.setVideos(videos);
    }

    @After
    public void tearDown() {
        AccountTestSupport.stopServer(server);
    }

    private static GameVideoActivity open(int po) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameVideoActivity.class).putExtra("po", po);
        return Robolectric.buildActivity(GameVideoActivity.class, intent).setup().get();
    }

    @Test
    public void pagerOpensAtTappedVideoAndNoWifiPromptNoClosesIt() {
        GameVideoActivity a = open(2);
        RecyclerView rv = a.findViewById(R.id.rv);
        AccountTestSupport.idle();
        // Three items, and after idling the holder at position 2 exists, so the pager opened at
        // the video given in po.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(rv.findViewHolderForAdapterPosition(2) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Pressing btn_left on the prompt closes the pager.
        prompt.findViewById(R.id.btn_left).performClick();
        AccountTestSupport.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wifiPromptResumesAPausedVideoWhereItWasAndIsNotAskedAgain() {
        GameVideoActivity a = open(0);
        AccountTestSupport.idle();
        // Dismissing the opening prompt leaves the player under the test's control.
        ShadowDialog.getLatestDialog().dismiss();
        SmallVideoPlayer player = ((RecyclerView) a.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_player);
        player.startVideo(); // as on wifi, then wifi is lost
        JZMediaInterface media = JZMediaManager.instance().jzMediaInterface;
        // The original media interface is kept and put back in finally, because
        // JZMediaManager.instance() is shared.
        JZMediaManager.instance().jzMediaInterface = new JZIjkMediaPlayer(); // a player that needs no surface
        try {
            // Saved progress of 6000 for this URL must survive the pause and the resume that
            // follows.
            JZUtils.saveProgress(a, GameVideoCache.getVideos().get(0).video_url, 6000);
            player.onStatePause();
            player.ll_start.performClick(); // on mobile data: asks first
            // Pressing btn_right on the prompt starts playback, and the saved 6000 is unchanged.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
            assertEquals(6000, JZUtils.getSavedProgress(a, GameVideoCache.getVideos().get(0).video_url));
            // A second pause and start adds no dialog yet plays, so the prompt is asked only once.
            int dialogs = ShadowDialog.getShownDialogs().size();
            player.onStatePause();
            player.ll_start.performClick();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        } finally {
            JZMediaManager.instance().jzMediaInterface = media;
            // WIFI_TIP_DIALOG_SHOWED is static, and resetting it makes the prompt show again in
            // later tests.
            JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
        }
    }

    @Test
    public void saveVideoDownloadsIntoMovies() throws Exception {
        GameVideoActivity a = open(0);
        AccountTestSupport.idle();
        RecyclerView rv = a.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_video).performClick();
        // The file takes the last path segment of the URL and lands in the app's external Movies
        // directory.
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video.mp4");
        // Both conditions are needed, since the file can already have bytes while the download is
        // still running.
        waitFor(() -> !VideoDownloader.isDownloading() && file.length() > 0);
        // Same length as the file the server sends.
        assertEquals(new File("stubs/standin/files/video.mp4").length(), file.length());
    }

    @Test
    public void emptyCacheClosesThePager() {
        GameVideoCache.setVideos(null);
        // With no cached videos the activity finishes during setup.
        assertTrue(open(0).isFinishing());
    }
}
