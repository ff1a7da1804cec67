/*
 * Relays ad calls in both directions between a plugin and its host. Calls for loading, showing,
 * checking, events and callJava go unchanged to the wrapped provider. Listener callbacks go to an
 * AdCallback by calling the method of the same name with a numeric suffix, and any Throwable from
 * that call is caught and dropped. The nested AdCallbackAdapter is an AdCallback that acts only on
 * JSON messages, handing them to a HookBase sender. Its ad-event methods have empty bodies.
 */
package ad.bridge;

import android.os.Handler;
import android.os.RemoteException;

import com.dralerio.droidplugin.IDroidPlugin;

public final class AdListenerProxy implements IDroidPlugin.AdListener, IDroidPlugin.AdProvider
{
    /**
     * Receives every provider call; the listener argument is handed on as given, so this proxy
     * does not put itself in its place.
     */
    private final IDroidPlugin.AdProvider delegate;

    private AdPluginBridge session = null;

    /**
     * Target of every listener callback. If it is null, each relay throws NullPointerException
     * inside its try, so the event is dropped without an error reaching the caller.
     */
    private AdCallback adCallback = null;

    private Handler handler;

    /**
     * The handler is built first, from the looper of the static AdPluginBridge.handler, so that
     * static must be set before any proxy is constructed or this throws NullPointerException.
     */
    public AdListenerProxy(IDroidPlugin.AdProvider delegate, AdPluginBridge session, AdCallback adCallback) {

        // The handler runs on the ad bridge's one background looper, so no instance starts a thread.
        this.handler = new Handler(AdPluginBridge.handler.getLooper());

        this.delegate = delegate;

        this.session = session;
        this.adCallback = adCallback;
    }

    @Override
    public final void loadRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long loadTimeoutMillis)
    {
        // Timeout and identifiers pass through unchanged; this proxy adds no timing of its own.
        this.delegate.loadRewardedVideo(sceneId, placementId, adListener, loadTimeoutMillis);
    }

    @Override
    public final void showRewardedVideo(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long timeoutMillis)
    {
        this.delegate.showRewardedVideo(sceneId, placementId, adListener, timeoutMillis);
    }

    @Override
    public final boolean isRewardedVideoAvailable(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long timeoutMillis)
    {
        // The answer is the delegate's own result, with no caching here.
        return this.delegate.isRewardedVideoAvailable(sceneId, placementId, adListener, timeoutMillis);
    }

    @Override
    public final void loadInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long loadTimeoutMillis)
    {
        this.delegate.loadInterstitial(sceneId, placementId, adListener, loadTimeoutMillis);
    }

    @Override
    public final void showInterstitial(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long timeoutMillis)
    {
        this.delegate.showInterstitial(sceneId, placementId, adListener, timeoutMillis);
    }

    @Override
    public final boolean isInterstitialReady(String sceneId, String placementId, IDroidPlugin.AdListener adListener, long timeoutMillis)
    {
        return this.delegate.isInterstitialReady(sceneId, placementId, adListener, timeoutMillis);
    }

    @Override
    public final void onEvent(String sceneId, String placementId, IDroidPlugin.AdListener adListener, String eventName)
    {
        this.delegate.onEvent(sceneId, placementId, adListener, eventName);
    }

    @Override
    public final void callJava(String sceneId, String placementId, IDroidPlugin.AdListener adListener, String message)
    {
        this.delegate.callJava(sceneId, placementId, adListener, message);
    }

    /**
     * Each listener callback maps to the callback method with suffix 8. Catching Throwable keeps a
     * RemoteException, a NullPointerException or any other failure in the callback from
     * propagating back to whoever reported the event.
     */
    @Override
    public final void onRewardedVideoAdLoadSuccess(long id) {
        try {
            this.adCallback.onRewardedVideoAdLoadSuccess8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoAdLoadFailed(long id) {
        try {
            this.adCallback.onRewardedVideoAdLoadFailed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoAdOpened(long id) {
        try {
            this.adCallback.onRewardedVideoAdOpened8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoAdClosed(long id) {
        try {
            this.adCallback.onRewardedVideoAdClosed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoShowSucceeded(long id) {
        try {
            this.adCallback.onRewardedVideoShowSucceeded8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoAdShowFailed(long id) {
        try {
            this.adCallback.onRewardedVideoAdShowFailed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onRewardedVideoAdClicked(long id) {
        try {
            this.adCallback.onRewardedVideoAdClicked8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdReady(long id) {
        try {
            this.adCallback.onInterstitialAdReady8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdLoadFailed(long id) {
        try {
            this.adCallback.onInterstitialAdLoadFailed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdOpened(long id) {
        try {
            this.adCallback.onInterstitialAdOpened8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdClosed(long id) {
        try {
            this.adCallback.onInterstitialAdClosed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdShowSucceeded(long id) {
        try {
            this.adCallback.onInterstitialAdShowSucceeded8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdShowFailed(long id) {
        try {
            this.adCallback.onInterstitialAdShowFailed8(id);
        } catch (Throwable ex) {
        }
    }

    @Override
    public final void onInterstitialAdClicked(long id) {
        try {
            this.adCallback.onInterstitialAdClicked8(id);
        } catch (Throwable ex) {
        }
    }

    /**
     * JSON messages map to toJavaCallBack6 and are guarded the same way as the ad events.
     */
    @Override
    public final void toJavaCallBack(String jsonMsg) {
        try {
            this.adCallback.toJavaCallBack6(jsonMsg);
        } catch (Throwable ex) {
        }
    }

    /**
     * Built with scene, placement, handler, request and sender. The JSON message path reads only
     * the sender.
     */
    public static final class AdCallbackAdapter extends AdCallbackBase
    {
        private Handler handler = null;
        private String sceneId = null;
        private String placementId = null;
        private AdRequest2 request = null;
        /**
         * Destination of every JSON message this adapter forwards.
         */
        private HookBase sender = null;

        public AdCallbackAdapter(String sceneId, String placementId, Handler handler, AdRequest2 request, HookBase sender)
        {
            this.handler = handler;
            this.sceneId = sceneId;
            this.placementId = placementId;
            this.request = request;
            this.sender = sender;
        }

        @Override
        public final void toJavaCallBack6(String jsonMsg) throws RemoteException {

            // The message always goes out with id 0 and these two literal names, not with the
            // sceneId and placementId this adapter was built with.
            // sender must be non-null, or this throws NullPointerException.
            this.sender.sendMessage(0L, "Panel_main", "CSharpToJavaCallBack", jsonMsg);
        }

        /**
         * This and every other ad-event override below has an empty body, so the adapter drops all
         * load, show, open, close and click events and forwards only JSON messages.
         */
        @Override
        public final void onRewardedVideoAdLoadSuccess8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdLoadFailed8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdOpened8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdClosed8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoShowSucceeded8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdShowFailed8(long id) throws RemoteException {
        }

        @Override
        public final void onRewardedVideoAdClicked8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdReady8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdLoadFailed8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdOpened8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdClosed8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdShowSucceeded8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdShowFailed8(long id) throws RemoteException {
        }

        @Override
        public final void onInterstitialAdClicked8(long id) throws RemoteException {
        }
    }
}
