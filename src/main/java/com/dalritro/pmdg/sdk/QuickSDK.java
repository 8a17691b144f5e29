/*
 * Wraps QuickGameManager for login, logout, payment, role reporting, the user center, sharing and
 * lifecycle forwarding. It also hooks that SDK's Firebase messaging into SDKManager. Purchase,
 * registration, level, VIP and retention events are logged to Facebook's AppEventsLogger, and
 * purchases also go to AppsFlyer. The constructor runs init, onCreate and the Firebase setup in
 * that order, and creates the logger last. The event methods need the constructor to have
 * finished.
 */
package com.dalritro.pmdg.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.RemoteMessage;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.model.QGUserHolder;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class QuickSDK extends SDKBase
{
	/**
	 * Field initializers run before the constructor body, so sdkInstance is ready in the
	 * constructor.
	 */
	QuickGameManager sdkInstance = QuickGameManager.getInstance();

	public QuickSDK(Activity activity) {
		super(activity);

		sdkInstance.init(_activity, "YOUR_QUICKGAME_PRODUCT_CODE", new QuickGameManager.SDKCallback() {
			@Override
			public void onLoginFinished(QGUserData userData, QGUserHolder holder) {
				// Only SUCCESS counts as a successful login. Any other code is dropped
				// without a callback to SDKManager.
				if (holder.getStateCode() == QGUserHolder.SUCCESS) {
					// User info is stored before OnLoginSuccess fires, with the token as the sign
					// and an empty second argument.
					String channelUid = userData.getUid();
					userData.getdisplayUid();
					String sign = userData.getToken();
					SDKManager.getInstance().SetUserInfo(sign,"", channelUid);
					SDKManager.getInstance().OnLoginSuccess();
				}
			}

			@Override
			public void onInitFinished(boolean b) {
				Log.d("UnityIS", "onInitFinished:" + b);
			}
			@Override
			public void onLogout() {
				Log.d("UnityIS", "quick onlogout");
				SDKManager.getInstance().OnLogout();
			}
		});
		sdkInstance.onCreate(_activity);
		sdkInstance.setShowFloatDialog(true);
		// Both the initial token and any refreshed token go to SDKManager.SetFirebaseToken.
		sdkInstance.setFirbMsgCallback(_activity, new HWFirebaseCallback() {
			@Override
			public void onGetToken(boolean result, String instanceToken) {
				SDKManager.getInstance().SetFirebaseToken(instanceToken);
			}

			@Override
			public void onNewToken(String token) {
				SDKManager.getInstance().SetFirebaseToken(token);
			}

			@Override
			public void onMessageReceived(RemoteMessage remoteMessage) {
				// The intent targets this activity's own class and is handed to sendNotification.
				Intent intent = new Intent(_activity, _activity.getClass());
				if (remoteMessage.getNotification() != null) {
					sdkInstance.getFirebaseManager(_activity).sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), intent);
				}
				boolean isElva = false;
				if (remoteMessage.getData().size() > 0) {
					Log.d("UnityIS", "Message data payload: " + remoteMessage.getData());
					// The check is a substring search over the map's text form. A data entry with
					// key elva and value yes appears as elva=yes and sets the flag.
					if (remoteMessage.getData().toString().contains("elva=yes")) {
						isElva = true;
					}
				}

				// AiHelp is notified only when the message has both a notification part and the
				// elva flag. A data-only message sets the flag but triggers nothing.
				if (remoteMessage.getNotification() != null) {
					Log.d("UnityIS", "Message Notification Body: " + remoteMessage.getNotification().getBody());
					if ( isElva == true ) {
						Log.d("UnityIS", "Message Notification OnAiHelpDidReceiveNotification");
						SDKManager.getInstance().OnAiHelpDidReceiveNotification();
					}
				}
			}
		});
		sdkInstance.getFirebaseManager(_activity).setAnalyticsEnable(true);

		// Everything that logs events uses this logger, so it must be set before any of them runs.
		logger = AppEventsLogger.newLogger(activity);

		FacebookSdk.setAdvertiserIDCollectionEnabled(true);

	}

	AppEventsLogger logger;

	public void Login(){
		sdkInstance.login(_activity);
	}

	public void Logout(){
		sdkInstance.logout(_activity);
	}

	public void Pay(String productName,QGOrderInfo qgOrderInfo,QGRoleInfo roleInfo){
		// The order and role objects are passed through unchanged.
		sdkInstance.pay(_activity, qgOrderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
			@Override
			public void onPayCancel(String orderId, String cpOrderId, String msg) {
			}

			@Override
			public void onPayFailed(String orderId, String cpOrderId, String msg) {

			}

			@Override
			public void onPaySuccess(String orderId, String cpOrderId, String msg) {
			}
		});

	}

	/**
	 * value must parse as a decimal, such as "4.99". A parse failure or any other exception is
	 * swallowed, and nothing further is logged. Facebook always receives USD, and the goods name
	 * is sent to AppsFlyer as CONTENT_TYPE.
	 */
	public void AFPurchaseEvent(String value,String contentId,String goodsName, String quickproductCode){
		try {
			BigDecimal  purchaseAmount = new BigDecimal(value);
			logger.logPurchase( purchaseAmount, Currency.getInstance("USD"));
			// products "8" and "30" are not reported to AppsFlyer
			if (quickproductCode.equals("8") || quickproductCode.equals("30")) {
				return;
			} else {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				// Revenue is sent as the original string, not the parsed BigDecimal.
				eventValue.put(AFInAppEventParameterName.REVENUE, value);
				eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
				eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
				eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, goodsName);
				AppsFlyerLib.getInstance().trackEvent(_activity, AFInAppEventType.PURCHASE, eventValue);
			}
		}catch (Exception e) {
		}

	}

	/**
	 * submitRoleInfo runs for every type. For example, type "4" at level "30" calls
	 * updateRoleInfo(false, roleInfo), skips the registration event and then logs "Level30".
	 */
	public void SubmitRoleInfo(String type, QGRoleInfo roleInfo){
		sdkInstance.submitRoleInfo(roleInfo.getRoleId(), roleInfo);
		// Type "2" means registration. Types "1", "2" and "4" update role info, but only "2"
		// logs the registration event. Every type is then passed to logFBPlayerLiveEvent.
		Boolean isRegister = type.equals("2");
		if( type.equals("1") || type.equals("2") || type.equals("4") ) {
			sdkInstance.updateRoleInfo(isRegister, roleInfo);
			if( isRegister == true){
				logCompletedRegistrationEvent(roleInfo.getRoleName());
			}
		}
		logFBPlayerLiveEvent(type, roleInfo.getRoleName(), roleInfo.getRoleLevel());
	}


	/**
	 * SubmitRoleInfo passes the role name as the registration method. The event value is 0.0 and
	 * the currency USD.
	 */
	public void logCompletedRegistrationEvent(String registrationMethod) {
		Bundle param = new Bundle();
		param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
		param.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, 0.0D, param);
	}

	/**
	 * Only tag "4" looks at the level, and it logs only for levels 14, 18, 30, 40, 60 and 80. Tags
	 * 16 to 2048 must match exactly, so a combined value such as "48" logs nothing. Any other tag
	 * also logs nothing.
	 */
	public void logFBPlayerLiveEvent(String tag, String userName, String roleLevelStr) {
		Bundle eventParams = new Bundle();
		eventParams.putString("name",userName);
		eventParams.putString("level",roleLevelStr);
		if( tag.equals("4")){
			if (roleLevelStr.equals("14")) {
				logger.logEvent("Level14", eventParams);
			} else if (roleLevelStr.equals("18")) {
				logger.logEvent("Level18", eventParams);
			} else if (roleLevelStr.equals("30")) {
				logger.logEvent("Level30", eventParams);
			} else if (roleLevelStr.equals("40")) {
				logger.logEvent("Level40", eventParams);
			} else if ( roleLevelStr.equals("60")) {
				logger.logEvent("Level60", eventParams);
			} else if (  roleLevelStr.equals("80")) {
				logger.logEvent("Level80", eventParams);
			}
		} else if( tag.equals("16")){
			logger.logEvent("Vip1", eventParams);
		} else if( tag.equals("32")){
			logger.logEvent("Vip4", eventParams);
		} else if( tag.equals("64")){
			logger.logEvent("Vip7", eventParams);
		} else if( tag.equals("128")){
			logger.logEvent("Vip9", eventParams);
		} else if( tag.equals("256")){
			logger.logEvent("Day1retention", eventParams);
		} else if( tag.equals("512")){
			logger.logEvent("Day3retention", eventParams);
		} else if( tag.equals("1024")){
			logger.logEvent("Day7retention", eventParams);
		} else if( tag.equals("2048")){
			logger.logEvent("Day15retention", eventParams);
		}

	}

	public void CallFacebookShare(String shareName,String sharePictureUrl){
		sdkInstance.callFacebookShare(_activity, shareName, sharePictureUrl);
	}

	public void ShowCenter(){
		sdkInstance.enterUserCenter(_activity);
	}

	/**
	 * The lifecycle methods below forward to sdkInstance with the stored activity.
	 */
	public void OnStart(){
		sdkInstance.onStart(_activity);
	}

	public void OnResume(){
		sdkInstance.onResume(_activity);
    }

	public void OnPause() {
		sdkInstance.onPause(_activity);

	}

	public void OnStop(){
		sdkInstance.onStop(_activity);
	}

	public void OnDestory(){
		sdkInstance.onDestroy(_activity);
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data){
		sdkInstance.onActivityResult(requestCode, resultCode, data);
	}

	public void OnRequestPermissionResult( int requestCode, String[] permissions, int[]grantResults){
		sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
