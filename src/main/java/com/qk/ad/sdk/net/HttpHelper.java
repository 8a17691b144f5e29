/*
 * Maps each event type to its request path in Constant and posts the prepared map through the
 * ConnectManager singleton, returning its JSON reply. Because ConnectManager never returns null,
 * callers always get an object, with result false when all retries failed.
 */
package com.qk.ad.sdk.net;

import com.qk.ad.sdk.utils.Constant;

import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {
    public static JSONObject init(Map<String, String> requestValue) {
        return ConnectManager.getInstance().post(Constant.REQ_INIT, requestValue);
    }

    public static JSONObject registerSuccess(Map<String, String> requestValue) {
        return ConnectManager.getInstance().post(Constant.REQ_REGISTER, requestValue);
    }

    public static JSONObject loginSuccess(Map<String, String> requestValue) {
        return ConnectManager.getInstance().post(Constant.REQ_LOGIN, requestValue);
    }

    public static JSONObject updateRoleInfo(Map<String, String> requestValue) {
        return ConnectManager.getInstance().post(Constant.REQ_UPDATE_ROLE_INFO, requestValue);
    }

    public static JSONObject paySuccess(Map<String, String> requestValue) {
        return ConnectManager.getInstance().post(Constant.REQ_PAY_SUCCESS, requestValue);
    }
}
