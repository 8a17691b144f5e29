/*
 * Hosts a UnityPlayer view as the activity's whole content and forwards lifecycle, configuration,
 * focus and input events to it. It also passes activity results, permission results and lifecycle
 * callbacks to the SDKManager singleton. onCreate must run first, because it creates mUnityPlayer
 * and every later override uses it.
 */
package com.dalritro.pmdg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.NonNull;

import com.dalritro.pmdg.sdk.SDKManager;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
	private static final String TAG = "Unity";

	protected UnityPlayer mUnityPlayer;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKManager.getInstance().OnRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle bundle) {
	    // Window features must be requested before content is added, so this comes before
	    // super.onCreate and setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		getWindow().takeSurface(null);
		// RGBX_8888 gives the window an opaque 32-bit pixel format.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// SDK setup runs only after the player exists and has been set as the content view.
		SDKManager.getInstance().Init();
	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity's own teardown in super.onDestroy.
		mUnityPlayer.quit();
		super.onDestroy();
		SDKManager.getInstance().OnDestory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		SDKManager.getInstance().OnPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		SDKManager.getInstance().OnResume();
	}

	@Override
	protected void onStart (){
		super.onStart();
		SDKManager.getInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		SDKManager.getInstance().OnStop();
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events (repeated keys or a character string) go straight to the player.
		// Other key events take the normal dispatch path, which reaches onKeyDown and onKeyUp
		// below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// super is not called, so the activity's default key handling, such as finishing on Back,
		// never runs. The player's return value alone decides whether the key is consumed.
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
