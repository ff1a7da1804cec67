// Stand-in for the ad SDK behind IDroidPlugin.AdProvider: no ad is ever available; every request is logged and kept.
package ad.bridge;

import com.dralerio.droidplugin.IDroidPlugin;

import java.util.Arrays;
import java.util.List;

import stubsupport.CallLog;

public class NoFillAdSdk implements IDroidPlugin.AdProvider {
    private final CallLog<String> requests = new CallLog<>("NoFillAdSdk", Integer.MAX_VALUE);

    /** The requests received so far, each "method [arguments]". */
    public List<String> getRequests() {
        return requests.get();
    }

    private void record(String method, Object... args) {
        String entry = method + " " + Arrays.toString(args);
        requests.add(entry, entry);
    }

    @Override
    public void loadRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("loadRewardedVideo", sceneId, placementId, id);
        if (listener != null) {
            listener.onRewardedVideoAdLoadFailed(id);
        }
    }

    @Override
    public void showRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("showRewardedVideo", sceneId, placementId, id);
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(id);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("isRewardedVideoAvailable", sceneId, placementId, id);
        return false;
    }

    @Override
    public void loadInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("loadInterstitial", sceneId, placementId, id);
        if (listener != null) {
            listener.onInterstitialAdLoadFailed(id);
        }
    }

    @Override
    public void showInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("showInterstitial", sceneId, placementId, id);
        if (listener != null) {
            listener.onInterstitialAdShowFailed(id);
        }
    }

    @Override
    public boolean isInterstitialReady(String sceneId, String placementId, IDroidPlugin.AdListener listener, long id) {
        record("isInterstitialReady", sceneId, placementId, id);
        return false;
    }

    @Override
    public void onEvent(String sceneId, String placementId, IDroidPlugin.AdListener listener, String eventName) {
        record("onEvent", sceneId, placementId, eventName);
    }

    @Override
    public void callJava(String sceneId, String placementId, IDroidPlugin.AdListener listener, String message) {
        record("callJava", sceneId, placementId, message);
    }
}
