/*
 * Sits between a plugin's ad provider and an event callback, implementing both the provider and
 * listener interfaces. Each load, show, availability, event and command call passes its arguments
 * unchanged to the wrapped delegate and returns the delegate's answer. Each ad event that arrives
 * on the listener side is sent to the eventCallback method of the same name with a 9 suffix, or 7
 * for toJavaCallBack. The nested CallbackStub is a callback whose event methods all return without
 * doing anything.
 */
package ad.bridge;

import android.os.Handler;
import android.os.RemoteException;

import com.dralerio.droidplugin.IDroidPlugin;
import com.dralerio.droidplugin.IDroidPlugin.AdListener;

/**
 * Forwards ad requests to a plugin and relays ad events to a callback.
 */
public final class SmashThemAllHandler implements AdListener, IDroidPlugin.AdProvider {
	/**
	 * Set once in the constructor and used by every provider method, including the two boolean
	 * checks, so a null delegate makes each request throw NullPointerException.
	 */
	private final IDroidPlugin.AdProvider delegate;

	/**
	 * Bound to the looper of AdPluginBridge.handler, so that static field must already be set when
	 * an instance is built, or getLooper throws here.
	 */
	private Handler handler;

	private AdPluginBridge session = null;
	/**
	 * Target of every relayed event; when it is null, each relay's call throws inside its try and
	 * the event is dropped.
	 */
	private AdCallback eventCallback = null;

	public SmashThemAllHandler(IDroidPlugin.AdProvider delegate, AdPluginBridge session, AdCallback eventCallback) {
		// The handler runs on the ad bridge's one background looper, so no instance starts a thread.
		handler = new Handler(AdPluginBridge.handler.getLooper());

		this.delegate = delegate;

		this.session = session;
		this.eventCallback = eventCallback;
	}

	@Override
	public final void loadRewardedVideo(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		// The listener passed in is the caller's own, not this instance, so events for this
		// request go to that listener rather than to eventCallback unless the caller passes this
		// object.
		delegate.loadRewardedVideo(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final void showRewardedVideo(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		delegate.showRewardedVideo(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final boolean isRewardedVideoAvailable(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		// Unlike the event relays, provider calls catch nothing, so any exception from the
		// delegate reaches the caller.
		return delegate.isRewardedVideoAvailable(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final void loadInterstitial(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		delegate.loadInterstitial(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final void showInterstitial(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		delegate.showInterstitial(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final boolean isInterstitialReady(final String sceneId, final String placementId, final AdListener callback, final long callbackTimeout) {
		return delegate.isInterstitialReady(sceneId, placementId, callback, callbackTimeout);
	}

	@Override
	public final void onEvent(String eventName, String data, AdListener callback, String callbackTimeout) {
		// onEvent and callJava take their timeout as a String rather than a long and forward it as
		// it is.
		delegate.onEvent(eventName, data, callback, callbackTimeout);
	}

	@Override
	public final void callJava(String commandIndex, String commandData, AdListener callback, String callbackTimeout) {
		delegate.callJava(commandIndex, commandData, callback, callbackTimeout);
	}

	// Event relays below ignore any failure of the callback.

	@Override
	public final void onRewardedVideoAdLoadSuccess(long callBackTimeout) {
		try {
			// Runs on whichever thread delivers the event and is not posted to handler. Catching
			// Throwable also swallows RemoteException from a remote callback, so a lost event
			// leaves no trace.
			eventCallback.onRewardedVideoAdLoadSuccess9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onRewardedVideoAdLoadFailed(long callBackTimeout) {
		try {
			eventCallback.onRewardedVideoAdLoadFailed9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onRewardedVideoAdOpened(long callBackTimeout) {
		try {
			eventCallback.onRewardedVideoAdOpened9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onRewardedVideoAdClosed(long callBackTimeout) {
		try {
			eventCallback.onRewardedVideoAdClosed9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onRewardedVideoShowSucceeded(long callBackTimeout) {
		try {
			// Same pattern as the other relays: the timeout value is passed through unchanged, for
			// example 5000 arrives as 5000.
			eventCallback.onRewardedVideoShowSucceeded9(callBackTimeout);
		} catch (Throwable e) {

		}

	}

	@Override
	public final void onRewardedVideoAdShowFailed(long callBackTimeout) {
		try {
			eventCallback.onRewardedVideoAdShowFailed9(callBackTimeout);
		} catch (Throwable e) {

		}

	}

	@Override
	public final void onRewardedVideoAdClicked(long callBackTimeout) {
		try {
			eventCallback.onRewardedVideoAdClicked9(callBackTimeout);
		} catch (Throwable e) {

		}

	}

	@Override
	public final void onInterstitialAdReady(long callBackTimeout) {
		try {
			// Interstitial relays map ready, failed, opened, closed, shown, show failed and
			// clicked in the same one-to-one way as the rewarded video group.
			eventCallback.onInterstitialAdReady9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdLoadFailed(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdLoadFailed9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdOpened(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdOpened9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdClosed(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdClosed9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdShowSucceeded(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdShowSucceeded9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdShowFailed(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdShowFailed9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void onInterstitialAdClicked(long callBackTimeout) {
		try {
			eventCallback.onInterstitialAdClicked9(callBackTimeout);
		} catch (Throwable e) {

		}
	}

	@Override
	public final void toJavaCallBack(String data) {
		try {

			// The data string, null included, goes unchanged to toJavaCallBack7.
			eventCallback.toJavaCallBack7(data);

		} catch (Throwable e) {

		}
	}

	/**
	 * Keeps the placement id, ad type, handler, request and session given at construction, but no
	 * override reads them, so events it receives have no effect.
	 */
	public static final class CallbackStub extends AdCallback.AdCallbackBase {
		private Handler handler;

		private String placementId = null;
		private String adType = null;

		private AdRequest2 request;
		private HookBase session;

		/**
		 * Stores each reference as given, with no null checks, so any field may be null.
		 */
		public CallbackStub(String placementId, String adType, Handler handler, AdRequest2 request, HookBase session) {
			this.handler = handler;

			this.placementId = placementId;
			this.adType = adType;

			this.request = request;
			this.session = session;
		}

		@Override
		public final void onRewardedVideoAdLoadSuccess9(long _callbackTimeout) throws RemoteException {}

		/**
		 * Despite its name, this parameter carries the String passed to toJavaCallBack7, not a
		 * timeout.
		 */
		@Override
		public final void toJavaCallBack7(String _callbackTimeout) throws RemoteException {

		}

		@Override
		public final void onRewardedVideoAdLoadFailed9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onRewardedVideoAdOpened9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onRewardedVideoAdClosed9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onRewardedVideoShowSucceeded9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onRewardedVideoAdShowFailed9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onRewardedVideoAdClicked9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdReady9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdLoadFailed9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdOpened9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdClosed9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdShowSucceeded9(long _callbackTimeout) throws RemoteException {}

		@Override
		public final void onInterstitialAdShowFailed9(long _callbackTimeout) throws RemoteException {}

		/**
		 * Like every override here, it declares RemoteException from the base contract but never
		 * throws it.
		 */
		@Override
		public final void onInterstitialAdClicked9(long _callbackTimeout) throws RemoteException {}
	}
}
