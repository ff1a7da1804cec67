/*
 * Declares the sink the ad proxies report into: three parallel sets of the same fourteen
 * rewarded-video and interstitial events, each taking a long id, plus one JSON string method per
 * set. The sets differ only by their numeric suffix, so one implementation can tell which proxy
 * raised an event by which method was called. Every method may throw RemoteException, so callers
 * must catch or propagate it. The nested AdCallbackBase gives every method an empty body, so an
 * implementation overrides only the set it serves.
 */
package ad.bridge;

import android.os.RemoteException;

/**
 * The game's side of the ad events. Each proxy calls its own suffix set: AdPluginProxy "2",
 * AdListenerProxy "8" (JSON: toJavaCallBack6), SmashThemAllHandler "9" (JSON: toJavaCallBack7).
 */
public interface AdCallback {
    /**
     * Rewarded-video events of the suffix-2 set, each keyed by a long id; this order is repeated
     * exactly in the other two sets and in AdCallbackBase.
     */
    void onRewardedVideoAdLoadSuccess2(long id) throws RemoteException;
    void onRewardedVideoAdLoadFailed2(long id) throws RemoteException;
    void onRewardedVideoAdOpened2(long id) throws RemoteException;
    void onRewardedVideoAdClosed2(long id) throws RemoteException;
    void onRewardedVideoShowSucceeded2(long id) throws RemoteException;
    void onRewardedVideoAdShowFailed2(long id) throws RemoteException;
    void onRewardedVideoAdClicked2(long id) throws RemoteException;
    /**
     * The interstitial load event is named Ready rather than LoadSuccess, so a search for
     * LoadSuccess finds only the rewarded-video events.
     */
    void onInterstitialAdReady2(long id) throws RemoteException;
    void onInterstitialAdLoadFailed2(long id) throws RemoteException;
    void onInterstitialAdOpened2(long id) throws RemoteException;
    void onInterstitialAdClosed2(long id) throws RemoteException;
    void onInterstitialAdShowSucceeded2(long id) throws RemoteException;
    void onInterstitialAdShowFailed2(long id) throws RemoteException;
    void onInterstitialAdClicked2(long id) throws RemoteException;
    /**
     * The suffix-2 set's JSON channel is the only one whose number matches its event suffix.
     */
    void toJavaCallBack2(String json) throws RemoteException;

    /**
     * Suffix-8 set, with the same fourteen events in the same order; adding an event means adding
     * it to all three sets and to AdCallbackBase, or concrete subclasses of AdCallbackBase stop
     * compiling.
     */
    void onRewardedVideoAdLoadSuccess8(long id) throws RemoteException;
    void onRewardedVideoAdLoadFailed8(long id) throws RemoteException;
    void onRewardedVideoAdOpened8(long id) throws RemoteException;
    void onRewardedVideoAdClosed8(long id) throws RemoteException;
    void onRewardedVideoShowSucceeded8(long id) throws RemoteException;
    void onRewardedVideoAdShowFailed8(long id) throws RemoteException;
    void onRewardedVideoAdClicked8(long id) throws RemoteException;
    void onInterstitialAdReady8(long id) throws RemoteException;
    void onInterstitialAdLoadFailed8(long id) throws RemoteException;
    void onInterstitialAdOpened8(long id) throws RemoteException;
    void onInterstitialAdClosed8(long id) throws RemoteException;
    void onInterstitialAdShowSucceeded8(long id) throws RemoteException;
    void onInterstitialAdShowFailed8(long id) throws RemoteException;
    void onInterstitialAdClicked8(long id) throws RemoteException;
    /**
     * Sets 8 and 9 pair with channels 6 and 7, so the JSON method's number alone does not name its
     * event set.
     */
    void toJavaCallBack6(String json) throws RemoteException;

    /**
     * Suffix-9 set, again in the same order.
     */
    void onRewardedVideoAdLoadSuccess9(long id) throws RemoteException;
    void onRewardedVideoAdLoadFailed9(long id) throws RemoteException;
    void onRewardedVideoAdOpened9(long id) throws RemoteException;
    void onRewardedVideoAdClosed9(long id) throws RemoteException;
    void onRewardedVideoShowSucceeded9(long id) throws RemoteException;
    void onRewardedVideoAdShowFailed9(long id) throws RemoteException;
    void onRewardedVideoAdClicked9(long id) throws RemoteException;
    void onInterstitialAdReady9(long id) throws RemoteException;
    void onInterstitialAdLoadFailed9(long id) throws RemoteException;
    void onInterstitialAdOpened9(long id) throws RemoteException;
    void onInterstitialAdClosed9(long id) throws RemoteException;
    void onInterstitialAdShowSucceeded9(long id) throws RemoteException;
    void onInterstitialAdShowFailed9(long id) throws RemoteException;
    void onInterstitialAdClicked9(long id) throws RemoteException;
    void toJavaCallBack7(String json) throws RemoteException;

    /** Empty bodies for every event, so a callback overrides only its own set. */
    abstract class AdCallbackBase implements AdCallback {
        /**
         * Because it is declared inside an interface, this class is implicitly public and static,
         * so subclasses need no AdCallback instance.
         */
        public void onRewardedVideoAdLoadSuccess2(long id) throws RemoteException { }
        public void onRewardedVideoAdLoadFailed2(long id) throws RemoteException { }
        public void onRewardedVideoAdOpened2(long id) throws RemoteException { }
        public void onRewardedVideoAdClosed2(long id) throws RemoteException { }
        public void onRewardedVideoShowSucceeded2(long id) throws RemoteException { }
        public void onRewardedVideoAdShowFailed2(long id) throws RemoteException { }
        public void onRewardedVideoAdClicked2(long id) throws RemoteException { }
        public void onInterstitialAdReady2(long id) throws RemoteException { }
        public void onInterstitialAdLoadFailed2(long id) throws RemoteException { }
        public void onInterstitialAdOpened2(long id) throws RemoteException { }
        public void onInterstitialAdClosed2(long id) throws RemoteException { }
        public void onInterstitialAdShowSucceeded2(long id) throws RemoteException { }
        public void onInterstitialAdShowFailed2(long id) throws RemoteException { }
        public void onInterstitialAdClicked2(long id) throws RemoteException { }
        /**
         * An override aimed at the wrong suffix still compiles, and the event it meant to handle
         * falls into these empty bodies instead.
         */
        public void toJavaCallBack2(String json) throws RemoteException { }

        public void onRewardedVideoAdLoadSuccess8(long id) throws RemoteException { }
        public void onRewardedVideoAdLoadFailed8(long id) throws RemoteException { }
        public void onRewardedVideoAdOpened8(long id) throws RemoteException { }
        public void onRewardedVideoAdClosed8(long id) throws RemoteException { }
        public void onRewardedVideoShowSucceeded8(long id) throws RemoteException { }
        public void onRewardedVideoAdShowFailed8(long id) throws RemoteException { }
        public void onRewardedVideoAdClicked8(long id) throws RemoteException { }
        public void onInterstitialAdReady8(long id) throws RemoteException { }
        public void onInterstitialAdLoadFailed8(long id) throws RemoteException { }
        public void onInterstitialAdOpened8(long id) throws RemoteException { }
        public void onInterstitialAdClosed8(long id) throws RemoteException { }
        public void onInterstitialAdShowSucceeded8(long id) throws RemoteException { }
        public void onInterstitialAdShowFailed8(long id) throws RemoteException { }
        public void onInterstitialAdClicked8(long id) throws RemoteException { }
        public void toJavaCallBack6(String json) throws RemoteException { }

        public void onRewardedVideoAdLoadSuccess9(long id) throws RemoteException { }
        public void onRewardedVideoAdLoadFailed9(long id) throws RemoteException { }
        public void onRewardedVideoAdOpened9(long id) throws RemoteException { }
        public void onRewardedVideoAdClosed9(long id) throws RemoteException { }
        public void onRewardedVideoShowSucceeded9(long id) throws RemoteException { }
        public void onRewardedVideoAdShowFailed9(long id) throws RemoteException { }
        public void onRewardedVideoAdClicked9(long id) throws RemoteException { }
        public void onInterstitialAdReady9(long id) throws RemoteException { }
        public void onInterstitialAdLoadFailed9(long id) throws RemoteException { }
        public void onInterstitialAdOpened9(long id) throws RemoteException { }
        public void onInterstitialAdClosed9(long id) throws RemoteException { }
        public void onInterstitialAdShowSucceeded9(long id) throws RemoteException { }
        public void onInterstitialAdShowFailed9(long id) throws RemoteException { }
        public void onInterstitialAdClicked9(long id) throws RemoteException { }
        /**
         * Every body returns normally, so an event nobody overrides raises no RemoteException.
         */
        public void toJavaCallBack7(String json) throws RemoteException { }
    }
}
