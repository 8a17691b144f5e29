/*
 * Runs the signed-in user's account operations against the server: fetching the profile, binding
 * and unbinding a third-party account, changing the password, and fetching a CD key. Each public
 * method wraps its request in a Runnable handed to sdkService.execute. Inside, it reads the
 * current uid from the shared GameSessionManager login session, builds parameters through
 * ApiRequest.buildParams and parses the reply with a ResponseParser call. Results go back only as
 * broadcasts on the service, keyed by an action string, because every method returns void. The
 * reply's boolean "result" field chooses the success or failure path, and an exception during the
 * request ends in a failure broadcast.
 */
package com.torrora.android.sdk.service.binder;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.ResponseParser;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.thirdlogin.FacebookLogin;
import com.torrora.android.sdk.thirdlogin.GoogleLogin;
import com.torrora.android.sdk.thirdlogin.ThirdLoginCallback;
import com.torrora.android.sdk.utils.ResourceIds;
import com.torrora.android.sdk.utils.SdkUtils2;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBinder extends Binder {
    /**
     * The service runs every request, sends every broadcast and supplies the default error string,
     * so it must not be null.
     */
    private QuickGameSdkService sdkService;

    public UserCenterBinder(QuickGameSdkService sdkService) {
        this.sdkService = sdkService;
    }

    /**
     * The session is checked before anything is scheduled, so a missing login fails at once. The
     * runnable then reads the session again, so a session cleared in between throws inside it and
     * still ends in GET_USERINFO_ERROR.
     */
    public void fetchUserInfo() {
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        if (session == null || session.getUserData() == null) {
            sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    QGUserData userInfo = GameSessionManager.getInstance().getLoginSession().getUserData();
                    params.put("uid", userInfo.getUid());
                    // A reply without a boolean result, or without a data object on success,
                    // throws JSONException and goes to the catch below.
                    JSONObject userInfoResult = ResponseParser.getUserInfo(ApiRequest.buildParams(sdkService, params));
                    String tag = "QGUserCenterBinder";
                    Log.d(tag, "userInfoResult======" + userInfoResult.toString());
                    if (userInfoResult.getBoolean("result")) {
                        //解析profile数据
                        JSONObject profileJson = userInfoResult.getJSONObject("data");
                        // A false return from parseUserInfo is reported without the server reply,
                        // so sendError falls back to the default message.
                        boolean res = GameSessionManager.getInstance().parseUserInfo(profileJson);
                        if (res) {
                            //发送消息到前端
                            sdkService.sendResultBroadcast("com.torrora.android.sdk.GET_USERINFO", true, null);
                        } else {
                            QGLog.e(tag, "Parse User Info Error");
                            sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                        }
                    } else {
                        // Passing the reply lets sendError use the server's error.message when one
                        // is present.
                        sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", userInfoResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                }
            }
        };
        sdkService.execute(runnable);
    }

    /**
     * Unlike fetchUserInfo, both session checks run inside the runnable, so even a missing login
     * is only reported once the runnable runs. Each failure that is not a server error reply sends
     * the same payload {"id":0,"message":""} on THIRD_LOGIN_BIND with success false.
     */
    public void bindThirdLogin(final String userOpenId, final String otherAccountName, final String openType, final String access_token, final String appToken) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GameSessionManager.getInstance().getLoginSession() == null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
                QGUserData userInfo = loginSession.getUserData();
                if (userInfo == null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userInfo.getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("otherAccountName", otherAccountName);
                    params.put("openType", openType);
                    params.put("access_token", access_token);
                    params.put("appToken", appToken);
                    JSONObject bindResult = ResponseParser.bindThirdAccount(ApiRequest.buildParams(sdkService, params));
                    // getBoolean throws if result is missing, which lands in the catch and sends
                    // the generic failure payload.
                    boolean success = bindResult.getBoolean("result");
                    String tag = "QGUserCenterBinder";
                    Log.d(tag, bindResult.toString());
                    if (success) {
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND", success, bindResult.getJSONObject("data").toString());
                    } else {
                        // The error object is read before any sign-out, so a reply without error
                        // throws here, skips both sign-outs and falls to the catch.
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND", success, bindResult.getJSONObject("error").toString());
                        // Only openType "8" triggers the Google logout and only "6" the Facebook
                        // logout; a failed bind with any other type signs nothing out.
                        if ("8".equals(openType)) {
                            Log.d(tag, "绑定Google失败");
                            GoogleLogin mGoogleLogin = new GoogleLogin();
                            // The callback only logs; the outcome of the logout is not broadcast.
                            mGoogleLogin.setCallback(new ThirdLoginCallback() {
                                @Override
                                public void onLogout() {
                                    Log.e(tag, "google logout");
                                }
                            });
                            mGoogleLogin.logout();
                        }
                        if ("6".equals(openType)) {
                            Log.d(tag, "绑定facebook失败");
                            FacebookLogin mFacebookLogin = new FacebookLogin();
                            mFacebookLogin.setCallback(new ThirdLoginCallback() {
                                @Override
                                public void onLogout() {
                                    Log.e(tag, "facebook logout");
                                }
                            });
                            mFacebookLogin.logout();
                        }
                    }
                } catch (Exception e) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, json.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        sdkService.execute(runnable);
    }

    /**
     * Follows the same checks and fallback payload as bindThirdLogin, but on THIRD_LOGIN_UNBIND.
     * It sends only uid, userOpenId and openType, and signs out of no provider on failure.
     */
    public void unbindThirdLogin(final String userOpenId, final String openType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String tag = "QGUserCenterBinder";
                Log.d(tag, "unBindThirdLogin");
                if (GameSessionManager.getInstance().getLoginSession() == null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                QGUserData userInfo = GameSessionManager.getInstance().getLoginSession().getUserData();
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userInfo.getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("openType", openType);
                    // A reply missing result, or missing the data or error object for its branch,
                    // throws and is reported as the generic {"id":0,"message":""} failure.
                    JSONObject bindResult = ResponseParser.unbindThirdAccount(ApiRequest.buildParams(sdkService, params));
                    boolean success = bindResult.getBoolean("result");
                    if (success) {
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", success, bindResult.getJSONObject("data").toString());
                    } else {
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", success, bindResult.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, json.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        sdkService.execute(runnable);
    }

    /**
     * Failures go through sendError on MODIYF_PASSWORD, so receivers get an error broadcast with a
     * message, not a JSON payload. Success sends only a status flag through sendStatusBroadcast.
     */
    public void changePassword(final String oldPsd, final String newPsd) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GameSessionManager.getInstance().getLoginSession() == null) {
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }
                QGUserData userInfo = GameSessionManager.getInstance().getLoginSession().getUserData();
                if (userInfo == null) {
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userInfo.getUid());
                    // Both passwords go through SdkUtils2.encode first, and only the encoded
                    // values are placed in params.
                    params.put("oldPassword", SdkUtils2.encode(oldPsd));
                    params.put("newPassword", SdkUtils2.encode(newPsd));
                    JSONObject result = ResponseParser.modifyPassword(ApiRequest.buildParams(sdkService, params));
                    if (result.getBoolean("result") == false) {
                        sendError("com.torrora.android.sdk.MODIYF_PASSWORD", result);

                    } else {
                        sdkService.sendStatusBroadcast("com.torrora.android.sdk.MODIYF_PASSWORD", true);
                    }
                } catch (Exception e) {
                    // No reply is passed here, so any exception, including a reply without a
                    // boolean result, reports the default message.
                    sendError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                }
            }
        };
        sdkService.execute(runnable);
    }

    /**
     * Success and failure use separate actions, GET_CDKEY_SUCCESS and GET_CDKEY_FAIL. The failure
     * action carries either the server's error object as a string or, through sendError, a
     * message.
     */
    public void fetchCdkey() {
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        if (session == null || session.getUserData() == null) {
            sendError("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    QGUserData userInfo = GameSessionManager.getInstance().getLoginSession().getUserData();
                    params.put("uid", userInfo.getUid());
                    JSONObject cdkeyResult = ResponseParser.getCdkey(ApiRequest.buildParams(sdkService, params));
                    String tag = "QGUserCenterBinder";
                    Log.d(tag, "cdkeyResult=" + cdkeyResult.toString());
                    boolean result = cdkeyResult.getBoolean("result");
                    if (result) {
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.GET_CDKEY_SUCCESS", result, cdkeyResult.getJSONObject("data").toString());
                    } else {
                        sdkService.sendResultBroadcast("com.torrora.android.sdk.GET_CDKEY_FAIL", result, cdkeyResult.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
                }
            }
        };
        sdkService.execute(runnable);
    }

    /**
     * Takes the message from result.error.message. The ResourceIds.ErrorStrings.defaultMessage
     * string is used when result is null, has no error key, cannot be read or holds an empty
     * message. For example, {"result":false} gives the default string and
     * {"error":{"message":"x"}} gives x.
     */
    private void sendError(String broadcast, JSONObject result) {
        String message = null;
        if (result != null && result.has("error")) {
            try {
                message = result.getJSONObject("error").getString("message");
            } catch (JSONException e) {
                message = sdkService.getString(ResourceIds.ErrorStrings.defaultMessage);
            }
        }

        if (TextUtils.isEmpty(message)) {
            message = sdkService.getString(ResourceIds.ErrorStrings.defaultMessage);
        }
        sdkService.sendErrorBroadcast(broadcast, message);
    }
}
