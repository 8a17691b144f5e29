/*
 * Each request method posts its map to one account or payment path through ApiRequest.post. It
 * hands back the server's JSON, or ApiRequest's failure object when no answer comes, so callers
 * test "result" rather than null. Params are sent exactly as given: the device fields appear only
 * when the caller first ran the map through ApiRequest.buildParams, as PaymentBinder does. parse
 * reads text, such as requestAgreement's answer, back into JSON.
 */
package com.torrora.android.sdk.network;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One call per account-server request, each answering the server's JSON object.
 */
public class ResponseParser {

    /**
     * Any parse error becomes the failure object with the message "Bad response from server.", so
     * a caller gets {"result":false,...} rather than an exception.
     */
    public static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return ApiRequest.failure("Bad response from server.");
        }
    }

    /**
     * These calls return only when ApiRequest.post returns. PaymentBinder runs them on the
     * service's worker thread.
     */
    public static JSONObject sendCode(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/sendCode", params);
    }

    public static JSONObject register(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/register", params);
    }

    public static JSONObject guestLogin(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/guestLogin", params);
    }

    public static JSONObject resetPassword(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/resetPassword", params);
    }

    public static JSONObject tokenLogin(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/tokenLogin", params);
    }

    public static JSONObject getUserInfo(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/info", params);
    }

    public static JSONObject bindThirdAccount(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/bindThird", params);
    }

    public static JSONObject unbindThirdAccount(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/unbindThird", params);
    }

    public static JSONObject modifyPassword(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/modifyPassword", params);
    }

    public static JSONObject changePasswordByCode(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/changePasswordByCode", params);
    }

    public static JSONObject getCdkey(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/user/cdkey", params);
    }

    public static JSONObject createOrder(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/pay/createOrder", params);
    }

    public static JSONObject verifyGooglePlay(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/pay/verifyGooglePlay", params);
    }

    public static JSONObject submitRole(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/role/submit", params);
    }

    public static JSONObject updateRole(HashMap<String, Object> params) {
        return ApiRequest.post("/v1/role/update", params);
    }
}
