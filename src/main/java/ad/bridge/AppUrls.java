/*
 * Holds app-wide settings as public static fields: a version string, an update flag, several page
 * URLs and a count limit. Every field can be reassigned by any code at runtime, so readers get
 * whatever value was written last.
 */
package ad.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUrls {

    public static String version = "1.0";
    public static String updateFlag = "no_need";

    /**
     * Each page URL carries the app's package name in its query string, so a package rename means
     * editing every such URL here.
     */
    public static String apprenticeUrl = "http://static.example/video_app/apprentice/index.html?back_page=1&platform=android&hide_title=1&package_name=com.ralmevo.center";
    public static String userPolicyUrl = "http://h5.example/box_shop/app/user_policy.html";
    public static String privacyPolicyUrl = "http://h5.example/box_shop/app/privacy_policy.html";
    public static String questionSuggestUrl = "http://static.example/video_app/question_suggest/pages/question_suggest.html?package_name=com.ralmevo.center";
    public static String shareVideoUrl = "http://static.example/video_app/share_video/index.html?package_name=com.ralmevo.center";
    public static int maxCount = 500;
    private static final String TAG = "aiq";
    private static final List<Object> pendingList = new ArrayList<>();
    private static AtomicBoolean initialized = new AtomicBoolean(false);
}
