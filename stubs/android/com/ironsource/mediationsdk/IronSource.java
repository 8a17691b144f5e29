package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the ad-mediation SDK (not available here, and no ad network can be reached). After
 * init with an app key a rewarded video is available; showRewardedVideo plays it at once through
 * the listener (opened, started, ended, rewarded, closed) and the next one is available at once, as
 * the network would load it. No interstitial is ever loaded.
 */
public class IronSource {
    private static final String TAG = "IronSource";

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static String userId;
    private static boolean rewardedVideoAvailable;
    private static boolean resumed;

    public static void init(Activity activity, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "init: no app key, no ads will load");
            return;
        }
        Log.i(TAG, "init appKey=" + appKey + " userId=" + userId);
        // The real SDK reports availability later, once a video has loaded from the network; here
        // it is available as soon as init gets a key.
        setRewardedVideoAvailable(true);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (rewardedVideoListener == null) {
            return;
        }
        if (!rewardedVideoAvailable) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(1, "No rewarded video available"));
            return;
        }
        Log.i(TAG, "showRewardedVideo " + placementName);
        // The real SDK sends these as the video plays; this stub sends all five, in this order,
        // before the call returns.
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) {
        resumed = true;
        Log.i(TAG, "onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        resumed = false;
        Log.i(TAG, "onPause " + activity.getClass().getName());
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Whether the last lifecycle call was onResume (true) or onPause (false). */
    public static boolean isResumed() {
        return resumed;
    }

    /**
     * Test hook: makes a rewarded video available or not, as the network would; the listener is
     * told when this changes.
     */
    public static void setRewardedVideoAvailable(boolean available) {
        boolean changed = available != rewardedVideoAvailable;
        rewardedVideoAvailable = available;
        if (changed && rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }
}
