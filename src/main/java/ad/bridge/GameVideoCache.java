/*
 * Static, in-process hand-off of a video list between screens.
 */
package ad.bridge;

import com.lannevel.box.entity.GameVideo;

import java.util.ArrayList;
import java.util.List;

/** Hands the detail screen's video list to the video pager, in memory. */
public final class GameVideoCache {

    private static List<GameVideo> videos = new ArrayList<>();

    private GameVideoCache() {
    }

    public static void setVideos(List<GameVideo> list) {
        // Stores a copy and turns null into an empty list, so getVideos never returns null and
        // later changes to the caller's list do not show here.
        videos = list == null ? new ArrayList<GameVideo>() : new ArrayList<>(list);
    }

    public static List<GameVideo> getVideos() {
        return videos;
    }
}
