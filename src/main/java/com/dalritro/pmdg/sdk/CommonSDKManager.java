/*
 * Provides default SDK hooks that talk to Unity through UnitySendMessage on the object
 * "SDK_Object". The notify methods send a fixed method name with an empty payload. Most request
 * methods are empty, so subclasses must override them. Init must run before anything reads
 * _activity, because it copies UnityPlayer.currentActivity. Two enums map integer codes to named
 * events.
 */
package com.dalritro.pmdg.sdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class CommonSDKManager{

	protected final String TAG = "Bleach";
	protected final String UNITY_OBJECT="SDK_Object";

    public Activity _activity;

    protected final int GAME_RATE	=10;

	protected String _platformType ="";

	protected String _notifyUrl="";

	public void Init(){
		 _activity = UnityPlayer.currentActivity;
 	}

	public void OnLogout(){
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogout", "");
	}

	/**
	 * OnLoginSuccess is empty here, so this does nothing unless a subclass overrides it.
	 */
	public void LoginRapidly(){
		OnLoginSuccess();
	}

	public void OnLoginFailed(){
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginFailed", "");
	}
	
	public void Login(String args){
	}
	
	public void Logout(){
	}

	public void Pay(int pointID, int usdt, int channelType, String channelOrderID, String productName){
    }
	
	public void Share(String iconPath, String content,String url) {
	}

	/**
	 * Only sends OnNo3rdExiterProvide; releasing resources is done by OnQuitGame.
	 */
	public void QuitGame(){
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnNo3rdExiterProvide", "");
	}

	public void OnQuitGame(){
        // Resources are released before Unity is told about the quit.
        ReleaseResource();

        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnQuitGame", "");
	}

	public void OnPayFailed(){
	}

	public void OnPaySuccess(){
	}

	public void OnApplicationPause(boolean pauseStatus){
	}

    public void ShowCenter(){
    }

    public void SendRoleInfo(String channelLabel) throws JSONException {
	}

	public String GetChannelLabel(){
		// Returns "" until a subclass sets _platformType.
		return _platformType;
	}

	public void SendStatisticsEvent(int statisticsType){
	}

    public void OnLoginSuccess(){

	}
	
	public void ReleaseResource(){

	}


	/**
	 * Codes are powers of two. valueOf(int) returns null for any other number, so a combined value
	 * such as 3 yields null. This overload sits beside the enum's built-in valueOf(String).
	 */
	enum RoleInfoType {
		None(0),
		Login(1),
		CreatePlayer(2),
		LevelUp(4),
		QuitGame(8);

		private int value=0;

		RoleInfoType(int value){
			this.value=value;
		}

		public static RoleInfoType valueOf(int value){
			switch (value){
				case 0:
					return None;
				case 1:
					return Login;
				case 2:
					return CreatePlayer;
				case 4:
					return LevelUp;
				case 8:
					return QuitGame;
				default:
					return null;
			}
		}

		public int value(){
			return this.value;
		}

		/**
		 * Capital-T ToString returns the code, for example "4" for LevelUp; toString still returns
		 * the constant name.
		 */
		public String ToString() {
			return String.valueOf(this.value);
		}
	}

	/**
	 * Codes run 0 to 3 in sequence, and valueOf(int) returns null for anything else.
	 */
	enum StatisticsEventType {
		None(0),
		PaySuccess(1),
		GameLoaded(2),
		LoginSuccess(3);

		private int value=0;

		StatisticsEventType(int value){
			this.value=value;
		}

		public static StatisticsEventType valueOf(int value){
			switch (value){
				case 0:
					return None;
				case 1:
					return PaySuccess;
				case 2:
					return GameLoaded;
				case 3:
					return LoginSuccess;
				default:
					return null;
			}
		}

		public int value(){
			return this.value;
		}

		public String ToString() {
			return String.valueOf(this.value);
		}
	}


}
