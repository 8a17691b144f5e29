package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support-chat SDK (not available here, and its service cannot be reached). Each
 * call is kept and logged (tag "ELvaChat") so a run can see what reached it; no chat is shown.
 */
public class ELvaChatServiceSdk {
    private static final String TAG = "ELvaChat";

    private static boolean initialized;
    private static String userName;
    private static String conversationUserId;
    private static String conversationServerId;
    private static Map<String, Object> conversationData;
    private static String deviceToken;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey is empty");
        }
        initialized = true;
        Log.i(TAG, "init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i(TAG, "setUserName " + name);
    }

    public static void showConversation(String userId, String serverId, HashMap<String, Object> customData) {
        conversationUserId = userId;
        conversationServerId = serverId;
        conversationData = customData;
        Log.i(TAG, "showConversation userId=" + userId + " serverId=" + serverId + " data=" + customData);
    }

    /** The caller always passes false for the flag; it is only logged. */
    public static void registerDeviceToken(String token, boolean flag) {
        deviceToken = token;
        Log.i(TAG, "registerDeviceToken " + token + " " + flag);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getConversationUserId() {
        return conversationUserId;
    }

    public static String getConversationServerId() {
        return conversationServerId;
    }

    public static Map<String, Object> getConversationData() {
        return conversationData == null ? null : Collections.unmodifiableMap(conversationData);
    }

    public static String getDeviceToken() {
        return deviceToken;
    }
}
