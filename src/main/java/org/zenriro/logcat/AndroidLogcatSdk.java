package org.zenriro.logcat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.zenriro.logcat.service.LogService;
import org.zenriro.logcat.utils.LogHelper;

public class AndroidLogcatSdk {
	private Intent _service = null;
	private boolean _isEnabled = false;
	private boolean _isInit = false;

	public Activity MainActivity;

	private static AndroidLogcatSdk _instance;

	public static AndroidLogcatSdk getInstance() {
		if (_instance == null) {
			_instance = new AndroidLogcatSdk();
		}

		return _instance;
	}

	/**
	 * 初始化
	 */
	public void Init() {
		MainActivity = UnityPlayer.currentActivity;
		// Init always resets the enabled flag to false without stopping a service that is already
		// running.
		_isEnabled = false;
		_isInit = true;
	}

	/**
	 * 启用或停止日志抓写服务
	 */
	public void EnableLogcat(boolean mark) {
		// The flag is set before the service call, so IsEnabled reports the request even if
		// starting fails.
		this._isEnabled = mark;
		if (this._isEnabled) {
			StartService();
		} else {
			StopService();
		}
	}

	/**
	 * 获取当前日志文件名
	 */
	public String GetLogFileName() {
		Log.d("Unity", LogHelper.Instance().GetLogPath()
				+ LogHelper.Instance().CurrentInstallLogName);
		return LogHelper.Instance().CurrentInstallLogName;
	}

	/**
	 * 是否正在执行日志抓取
	 */
	public boolean IsEnabled() {
		return this._isEnabled;
	}

	/**
	 * 是否初始化
	 */
	public boolean IsInit() {
		return this._isInit;
	}

	/**
	 * 启动日志抓写服务
	 */
	void StartService() {
		// Initializing on demand fills in MainActivity before it is used on the next line; Init
		// clears the enabled flag, so it is set again.
		if (IsInit() == false) {
			Init();
			_isEnabled = true;
		}
		MainActivity.runOnUiThread(new Runnable() {
			public void run() {
				_service = new Intent(MainActivity, LogService.class);
				MainActivity.startService(_service);

			}
		});
	}

	/**
	 * 停止日志抓写服务
	 */
	void StopService() {
		// _service is only set inside the UI-thread runnable, so it is checked in the stop's
		// runnable, which runs after a start that is still queued.
		if (MainActivity != null) {

			MainActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (_service != null) {
						MainActivity.stopService(_service);
						_service = null;
					}
				}
			});
		}
	}

	public void Destroy() {
		StopService();
	}
}
