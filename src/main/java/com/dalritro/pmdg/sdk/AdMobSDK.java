/*
 * Wraps the IronSource mediation SDK for rewarded video. The constructor registers this object as
 * both the rewarded and the interstitial listener, then initializes the SDK with the app key.
 * LoadRewardedVideo shows a ready video or tells SDKManager an ad is still loading. When the
 * reward callback arrives, the ad type remembered from that request is passed back to SDKManager.
 * The interstitial callbacks and the other rewarded callbacks only log. The activity's pause and
 * resume must be forwarded through onPause and onResume.
 */
package com.dalritro.pmdg.sdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class AdMobSDK extends  SDKBase
		implements InterstitialListener, RewardedVideoListener {
	/**
	 * Set by each LoadRewardedVideo call and read when a reward arrives. A second request made
	 * before the reward overwrites it, so the reward is credited to the newer type.
	 */
	private String _adType;


	protected AdMobSDK(Activity activity, String appKey) {
		super(activity);
		// The user id is always empty here.
		initIronSource(appKey, "");
	}
    
    public void LoadRewardedVideo(String adType, String placement) {
		_adType = adType;

		// Nothing here asks for a load. When no video is available, the caller is only told it is
		// loading and must call again later.
		if (IronSource.isRewardedVideoAvailable()) {
			IronSource.showRewardedVideo(placement);
		} else {
			SDKManager.getInstance().OnFBADOnLoading();
			Log.d("UnityIS", "admob ad loading....");
		}
	}

	public void onResume(){
		IronSource.onResume(_activity);
    }

	public void onPause() {
		IronSource.onPause(_activity);
	}
	
	/**
	 * init ironSource sdk
	 */
	private void initIronSource(String appKey, String userId) {
		// Listeners are set before init so that callbacks fired during initialization are not
		// missed.
		IntegrationHelper.validateIntegration(_activity);

		// set rewarded video listener
		IronSource.setRewardedVideoListener(this);
		// set interstitial listener
		IronSource.setInterstitialListener(this);
		// set user id
		IronSource.setUserId(userId);

		// init ironsource sdk
		IronSource.init(_activity, appKey);
	}

	/*
	 * InterstitialListener
	 */
	@Override
	public void onInterstitialAdReady() {
		Log.d("UnityIS", "onInterstitialAdReady");
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
		Log.d("UnityIS", "onInterstitialAdLoadFailed " + ironSourceError);
	}

	@Override
	public void onInterstitialAdOpened() {
		Log.d("UnityIS", "onInterstitialAdOpened");
	}

	@Override
	public void onInterstitialAdClosed() {
		Log.d("UnityIS", "onInterstitialAdClosed");
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		Log.d("UnityIS", "onInterstitialAdShowSucceeded");
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
		Log.d("UnityIS", "onInterstitialAdShowFailed " + ironSourceError);
	}

	@Override
	public void onInterstitialAdClicked() {
		Log.d("UnityIS", "onInterstitialAdClicked");
	}

	/*
	 * RewardedVideoListener
	 */
	@Override
	public void onRewardedVideoAdOpened() {
		Log.d("UnityIS", "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.d("UnityIS", "onRewardedVideoAdClosed");
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		Log.d("UnityIS", "onRewardedVideoAvailabilityChanged " + available);
	}

	@Override
	public void onRewardedVideoAdStarted() {
		Log.d("UnityIS", "onRewardedVideoAdStarted");
	}

	@Override
	public void onRewardedVideoAdEnded() {
		Log.d("UnityIS", "onRewardedVideoAdEnded");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		Log.d("UnityIS", "onRewardedVideoAdRewarded " + placement);
		// This is the only callback that reaches game logic. It passes on the ad type, not the
		// placement.
		SDKManager.getInstance().GiveReward(_adType);
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		Log.d("UnityIS", "onRewardedVideoAdShowFailed " + ironSourceError);
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		Log.d("UnityIS", "onRewardedVideoAdClicked " + placement);
	}




}
