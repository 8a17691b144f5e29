/*
 * Initializes the ELva chat service when the object is constructed and opens support conversations
 * tagged with player details. It also registers push tokens. An init failure is logged rather than
 * rethrown, so construction still succeeds.
 */
package com.dalritro.pmdg.sdk;

import android.app.Activity;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.HashMap;

public class AiHelpSDK extends SDKBase {

	public AiHelpSDK(Activity activity) {
		super(activity);

		try {
			ELvaChatServiceSdk.init(activity, "YOUR_AIHELP_APP_KEY", "YOUR_AIHELP_DOMAIN", "YOUR_AIHELP_APP_ID");
		} catch (Exception e) {
			Log.e("Unity", "invalid init params : ", e);
		}

	}

	public void ShowElva(String areaId,	String name, String id, String level ,String vipLevel){

		ELvaChatServiceSdk.setUserName(name);

		// All five player values are sent as strings under fixed keys. The whole map is then
		// nested under "customInfo".
		HashMap<String,Object> customInfo = new HashMap<>();
		customInfo.put("serverId", areaId);
		customInfo.put("playerName",name);
		customInfo.put("playerId",id);
		customInfo.put("playerLevel",level);
		customInfo.put("vipLevel",vipLevel);

// Use HashMap to post the customInfo to  chat serve
		HashMap<String,Object> customData = new HashMap<>();
		customData.put("customInfo", customInfo);

// To connect Aihelp chat service
		ELvaChatServiceSdk.showConversation(id,areaId, customData);
	}



	public void SetFirebaseToken(String token){
		// Null or empty tokens are ignored.
		if( token != null && token.length() > 0) {
			ELvaChatServiceSdk.registerDeviceToken(token,false);
		}
	}


}
