/*
 * Gives Unity-side code device details, crash forwarding and a coarse network-status code. A
 * lazily created shared instance reads the Unity player's current activity on first use and caches
 * it for system-service lookups. Crash handling is set up through initUncaughtException. After
 * that, OnCatchException sends each message to the OnCatchException method of the
 * CatchException_Object game object.
 */
package com.talvirio.reachability;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class Reachability {
	public static final int NOT_REACHABLE = 0;
	public static final int REACHABLE_VIA_WIFI = 1;
	public static final int REACHABLE_VIA_WWAN = 2;

	private static Reachability instance = null;

	public static Reachability getInstance() {
		if (instance == null) {
			instance = new Reachability();
		}

		return instance;
	}

	public static enum ReachabilityStatus {
		NotReachable, ReachableViaWiFi, ReachableViaWWAN
	};

	private Activity activity = null;

	/**
	 * Cached after the first non-null read, so a later change of UnityPlayer.currentActivity is
	 * not picked up.
	 */
	private Activity getActivity() {
		if (activity == null) {

			activity = UnityPlayer.currentActivity;
		}

		return activity;
	}

	/**
	 * 初始化MyCrashHandler
	 */
	public void initUncaughtException(){
		MyCrashHandler.instance().init();
	}
	public static void OnCatchException(String ThrEx){
		UnityPlayer.UnitySendMessage("CatchException_Object",
				"OnCatchException", ThrEx);
	}
	/**
	 * 获取手机型号
	 */
	public static String getDevice(){
		return Build.MODEL;
	}
	/**
	 * 获取手机系统版本
	 */
	public static String getOS(){
		return Build.VERSION.RELEASE;
	}
	/**
	 * 监听网络状态
	 * 
	 * @return 0- no connect
	 *         1- WIFI connect
	 *         2- Mobile connect
	 */
	public int getCurReachabilityStatus() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// No active network, or one that is not available, yields NOT_REACHABLE. An available
		// network of another type, such as Ethernet, also falls through to 0.
		if (info != null && info.isAvailable()) {
			int type = info.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {
				return REACHABLE_VIA_WIFI;
			}
			else if (type == ConnectivityManager.TYPE_MOBILE) {
				return REACHABLE_VIA_WWAN;
			}
		}

		return NOT_REACHABLE;
	}

}
