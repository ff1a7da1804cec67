/*
 * Forwards ad requests to a wrapped provider and relays ad events to an AdCallback. Every load,
 * show, availability, event and callJava request is passed unchanged to the delegate, together
 * with the caller's own callback, and any boolean result comes back as-is. Each listener event,
 * for rewarded video, interstitial or a JSON callback, is sent to the matching method with the "2"
 * suffix on the AdCallback given at construction. Any Throwable from that call is swallowed, so
 * the code firing the event never sees a failure. The nested AdListenerStub is an AdCallback base
 * whose overrides all have empty bodies.
 */
package ad.bridge;

import android.os.Handler;
import android.os.RemoteException;

import com.dralerio.droidplugin.IDroidPlugin;

public final class AdPluginProxy implements IDroidPlugin.AdListener, IDroidPlugin.AdProvider {
    /**
     * Receives every provider call; the proxy adds no checks of its own, so the delegate's
     * behaviour on null or unknown ids is what callers get.
     */
    private final IDroidPlugin.AdProvider delegate;
    private AdPluginBridge adHelper = null;
    /**
     * Target of every relayed event. It is never null-checked, so if it is null each relay throws
     * NullPointerException inside its try, and the event is dropped without any trace.
     */
    private AdCallback listener = null;
    private Handler handler;

    /**
     * Holds the ad id, placement, handler, request and ad instance given to it, but every callback
     * override below has an empty body, so an instance accepts any event and ignores it.
     */
    public static final class AdListenerStub extends AdCallback.AdCallbackBase {
        private AdRequest2 request;
        private AdInstance ad;
        private String adId;
        private String placement;
        private Handler handler;

        public AdListenerStub(String adId, String placement, Handler handler, AdRequest2 request, HookBase hook) {
            this.handler = handler;
            this.adId = adId;
            this.placement = placement;
            this.request = request;
            // The hook must be an AdInstance or null; any other HookBase subtype makes this
            // constructor throw ClassCastException.
            this.ad = (AdInstance) hook;
        }

        @Override
        public final void toJavaCallBack2(String json) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdLoadSuccess2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdLoadFailed2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdOpened2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdClosed2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoShowSucceeded2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdShowFailed2(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdClicked2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdReady2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdLoadFailed2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdOpened2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdClosed2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdShowSucceeded2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdShowFailed2(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdClicked2(long id) throws RemoteException {
        }
    }

    /**
     * AdPluginBridge.handler must already be set before any proxy is built, because the first
     * statement reads its looper and would throw NullPointerException otherwise.
     */
    public AdPluginProxy(IDroidPlugin.AdProvider delegate, AdPluginBridge adHelper, AdCallback listener) {
        // The handler runs on the ad bridge's one background looper, so no instance starts a thread.
        handler = new Handler(AdPluginBridge.handler.getLooper());
        this.delegate = delegate;
        this.adHelper = adHelper;
        this.listener = listener;
    }

    //region Methods
    
    @Override
    public final void loadRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        // The caller's callback is passed on, not this proxy, so load events reach that callback;
        // they come here only if the caller passed this proxy in as the callback.
        this.delegate.loadRewardedVideo(sceneId, placementId, callback, id);
    }

    @Override
    public final void showRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        this.delegate.showRewardedVideo(sceneId, placementId, callback, id);
    }

    @Override
    public final boolean isRewardedVideoAvailable(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        // The delegate's answer is returned directly, so a true here means only what the delegate
        // reports.
        return this.delegate.isRewardedVideoAvailable(sceneId, placementId, callback, id);
    }

    @Override
    public final void loadInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        this.delegate.loadInterstitial(sceneId, placementId, callback, id);
    }

    @Override
    public final void showInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        this.delegate.showInterstitial(sceneId, placementId, callback, id);
    }

    @Override
    public final boolean isInterstitialReady(String sceneId, String placementId, IDroidPlugin.AdListener callback, long id) {
        return this.delegate.isInterstitialReady(sceneId, placementId, callback, id);
    }

    @Override
    public final void onEvent(String sceneId, String placementId, IDroidPlugin.AdListener callback, String eventName) {
        // The event name is forwarded verbatim with the caller's callback; no filtering or mapping
        // happens here.
        this.delegate.onEvent(sceneId, placementId, callback, eventName);
    }

    @Override
    public final void callJava(String sceneId, String placementId, IDroidPlugin.AdListener callback, String message) {
        // The message string goes to the delegate untouched, so any format it needs is agreed
        // between the caller and the delegate.
        this.delegate.callJava(sceneId, placementId, callback, message);
    }

    //endregion

    //region Listeners
    @Override
    public final void onRewardedVideoAdLoadSuccess(long adId) {
        // The catch of Throwable covers the RemoteException the callback method declares, runtime
        // exceptions and Errors alike. A failing callback never reaches the code that fired the
        // event, and the event is lost with no log. Every listener method below uses this same
        // pattern.
        try {
            listener.onRewardedVideoAdLoadSuccess2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoAdLoadFailed(long adId) {
        try {
            listener.onRewardedVideoAdLoadFailed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoAdOpened(long adId) {
        try {
            listener.onRewardedVideoAdOpened2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoAdClosed(long adId) {
        try {
            listener.onRewardedVideoAdClosed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoShowSucceeded(long adId) {
        try {
            listener.onRewardedVideoShowSucceeded2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoAdShowFailed(long adId) {
        try {
            listener.onRewardedVideoAdShowFailed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onRewardedVideoAdClicked(long adId) {
        try {
            listener.onRewardedVideoAdClicked2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdReady(long adId) {
        try {
            // Interstitial readiness maps to the "Ready2" method, while rewarded video uses
            // "LoadSuccess2" for the same stage. A rename on either side must keep these pairs
            // aligned.
            listener.onInterstitialAdReady2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdLoadFailed(long adId) {
        try {
            listener.onInterstitialAdLoadFailed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdOpened(long adId) {
        try {
            listener.onInterstitialAdOpened2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdClosed(long adId) {
        try {
            listener.onInterstitialAdClosed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdShowSucceeded(long adId) {
        try {
            listener.onInterstitialAdShowSucceeded2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdShowFailed(long adId) {
        try {
            listener.onInterstitialAdShowFailed2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onInterstitialAdClicked(long adId) {
        try {
            listener.onInterstitialAdClicked2(adId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void toJavaCallBack(String jsonObject) {
        try {
            // The JSON text is handed on as a raw string without parsing, so malformed JSON passes
            // through here and any parse error is left to the receiving callback.
            listener.toJavaCallBack2(jsonObject);
        } catch (Throwable ignored) {
        }
    }
    //endregion
}
