/*
 * Shows game videos as full-height rows, each with a SmallVideoPlayer set up on the video URL, the
 * cover as thumbnail, the game name, the title and a save button. Only the row at initPosition
 * begins playback when bound, or shows a Wi-Fi prompt when the device is not on Wi-Fi. The save
 * button passes its row position to the ItemClickListener, unless VideoDownloader reports a
 * download already in progress.
 */
package ad.bridge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.entity.GameVideo;
import com.lannevel.box.videoplayer.SmallVideoPlayer;
import com.ralmevo.center.R;

import java.util.List;

public class ListVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private boolean wifiChecked = false;
    /**
     * Kept by reference from the constructor, so this adapter and the caller share one list
     * object.
     */
    private List<GameVideo> videos;
    /**
     * Row that starts playing on bind; stays 0 if setInitPosition is never called, so the first
     * row plays.
     */
    private int initPosition;

    public ListVideoAdapter(Context context, List<GameVideo> videoList) {
        this.context = context;
        this.videos = videoList;
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_game_video_play, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so a bad item leaves its row partly
        // bound instead of crashing the list.
        try {
            if (videos == null || videos.size() == 0) {
                return;
            }
            bindVideo(holder, position);
        } catch (Exception e) {
            Log.e("ListVideoAdapter", "ListVideoAdapter error:" + e.getMessage());
        }
    }

    private void bindVideo(final RecyclerView.ViewHolder holder, final int position) {
        GameVideo item = videos.get(position);
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        // Set before the URL check, so rows with no video still fill the RecyclerView's height.
        videoHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A missing or empty URL returns here before player, texts and save button are set, so a
        // recycled holder keeps what it showed before.
        if (item == null || item.video_url == null || item.video_url.length() <= 0) {
            return;
        }
        String playUrl = item.video_url;
        Log.d("video_dev", "playUrl:" + playUrl + "mInitPosition=" + initPosition);
        videoHolder.videoPlayer.setUp(playUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        // Playback is tried only for the initPosition row; e.g. with initPosition 2, binding rows
        // 0, 1 and 3 only sets up their players, and rebinding row 2 tries again.
        if (position == initPosition) {
            if (!JZUtils.isWifiConnected(context)) {
                videoHolder.videoPlayer.showWifiDialog();
            } else {
                videoHolder.videoPlayer.startVideo();
            }
        }
        ImageLoaderUtil.loadImage(videoHolder.videoPlayer.thumbImageView, item.cover_image);
        videoHolder.gameName.setText(item.game_name);
        videoHolder.gameDes.setText(item.title);
        // The listener captures this bind's position; rebinding the holder replaces it with the
        // new one.
        videoHolder.saveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one download at a time: while one runs, a short toast is shown and the
                // listener is not called.
                if (VideoDownloader.isDownloading()) {
                    SafeToast.show(BaseApplication.getHostContext(), "正在下载中，请稍后下载其他视频", Toast.LENGTH_SHORT);
                } else {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, matching the guard in onBindViewHolder.
        return videos == null ? 0 : videos.size();
    }

    /**
     * Views are looked up once per inflated row and reused on each rebind of the holder.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        public SmallVideoPlayer videoPlayer;
        public TextView gameDes, gameName, saveVideo;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.video_player);
            gameDes = itemView.findViewById(R.id.game_des);
            gameName = itemView.findViewById(R.id.game_name);
            saveVideo = itemView.findViewById(R.id.save_video);
        }
    }

    /**
     * Optional; while it is null, the save button does nothing unless a download is running.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
