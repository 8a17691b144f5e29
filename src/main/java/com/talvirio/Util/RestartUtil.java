/*
 * Restarts the app by scheduling its launch intent through AlarmManager and then killing the
 * current process. The Unity player's current activity supplies the package manager and context,
 * so one must be current. If the package manager or the launch intent is missing, the method only
 * logs an error and the process keeps running.
 */
package com.talvirio.Util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class RestartUtil {

	private static RestartUtil _instance;

	private static final int RESTART_DELAY = 1000;

	private static final String TAG = "Bleach";

	public static RestartUtil getInstance() {
		if (_instance == null) {
			_instance = new RestartUtil();
		}

		return _instance;
	}

	/**
	 * 通过闹钟延时重新启动应用，并结束当前进程
	 * 
	 * @param str_param
	 *            未使用
	 */
	public void restart(String str_param) {

		Activity activity = UnityPlayer.currentActivity;

		PackageManager pm = activity.getPackageManager();
		if (pm == null) {
			Log.e(TAG, "Was not able to restart application, PM null");
		} else {
			Intent startActivity = pm.getLaunchIntentForPackage(activity
					.getPackageName());

			if (startActivity == null) {
				Log.e(TAG,
						"Was not able to restart application, mStartActivity null");
			} else {
				// 将startIntent转为pendingIntent
				PendingIntent fullIntent = PendingIntent.getActivity(activity,
						223344, startActivity,
						PendingIntent.FLAG_CANCEL_CURRENT);

				AlarmManager am = (AlarmManager) activity
						.getSystemService(Context.ALARM_SERVICE);
				// RTC fires at wall-clock time, so with RESTART_DELAY 1000 the launch is due one
				// second from now. The alarm is held by the system and outlives the killed
				// process.
				am.set(AlarmManager.RTC,
						System.currentTimeMillis() + RESTART_DELAY, fullIntent);

				// kill当前的进程
				Process.killProcess(Process.myPid());
			}
		}
	}

}
