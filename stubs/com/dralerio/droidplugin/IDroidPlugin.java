/* Stands in for the DroidPlugin framework's IDroidPlugin namespace (not served): its permission modes, observers and ad interfaces. */
package com.dralerio.droidplugin;

import android.os.RemoteException;

public interface IDroidPlugin {

    enum OPMODE { MODE_ALLOWED, MODE_IGNORED, MODE_ERRORED, MODE_DEFAULT }

    /** Native crash listener handed to the plugin manager's init. */
    interface NativeCrashListener {
        boolean onNativeCrash(String path, String infoPath, String cookie, String currentPackageName,
                              String currentProcessName, String realProcessName);
    }

    /** Uninstall observer: called once with 1 (success) or -1 (failure). */
    interface UninstallObserver {
        void onUninstalled(String packageName, int returnCode) throws RemoteException;
    }

    /** Install observer: called once with the final PackageManager status. */
    interface InstallObserver {
        void onProgress(String packageName, int status);
    }

    /** Ad events sent back to a plugin. */
    interface AdListener {
        void onRewardedVideoAdLoadSuccess(long id);
        void onRewardedVideoAdLoadFailed(long id);
        void onRewardedVideoAdOpened(long id);
        void onRewardedVideoAdClosed(long id);
        void onRewardedVideoShowSucceeded(long id);
        void onRewardedVideoAdShowFailed(long id);
        void onRewardedVideoAdClicked(long id);
        void onInterstitialAdReady(long id);
        void onInterstitialAdLoadFailed(long id);
        void onInterstitialAdOpened(long id);
        void onInterstitialAdClosed(long id);
        void onInterstitialAdShowSucceeded(long id);
        void onInterstitialAdShowFailed(long id);
        void onInterstitialAdClicked(long id);
        void toJavaCallBack(String json);
    }

    /** Ad requests from a plugin. */
    interface AdProvider {
        void loadRewardedVideo(String placement, String scene, AdListener callback, long id);
        void showRewardedVideo(String placement, String scene, AdListener callback, long id);
        boolean isRewardedVideoAvailable(String placement, String scene, AdListener callback, long id);
        void loadInterstitial(String placement, String scene, AdListener callback, long id);
        void showInterstitial(String placement, String scene, AdListener callback, long id);
        boolean isInterstitialReady(String placement, String scene, AdListener callback, long id);
        void onEvent(String placement, String scene, AdListener callback, String event);
        void callJava(String placement, String scene, AdListener callback, String json);
    }
}
