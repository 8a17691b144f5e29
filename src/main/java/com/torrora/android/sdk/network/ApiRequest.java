/*
 * Builds and sends the SDK's requests. buildParams adds device fields from DeviceInfo2, post turns
 * every value into a string form field and sends it, and failure builds the object returned when
 * no answer comes back. requestAgreement chains these and answers text, which ResponseParser.parse
 * reads back into JSON.
 */
package com.torrora.android.sdk.network;

import android.content.Context;

import com.qk.ad.sdk.net.NetWorkImpl;
import com.torrora.android.sdk.config.ServerConfig;
import com.torrora.android.sdk.utils.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the account server, ServerConfig.serverUrls[0] + a path. A request that fails
 * answers {"result":false,"error":{...}} like a refusal from the server, never null.
 */
public class ApiRequest {
    /** Adds the device and session fields that every request carries. */
    public static HashMap<String, Object> buildParams(Context context, HashMap<String, Object> params) {
        // The caller's map is filled in place and returned. Its own entries survive unless they
        // share one of the keys below, which overwrite them.
        if (params == null) {
            params = new HashMap<>();
        }
        DeviceInfo2 info = DeviceInfo2.collect(context);
        params.put("sdkVersion", info.getSdkVersion());
        params.put("gameVersion", info.getGameVersion());
        params.put("deviceId", info.getDeviceId());
        params.put("serialNum", info.getSerialNum());
        params.put("devIdShort", info.getDevIdShort());
        params.put("platform", info.getPlatform());
        params.put("productCode", info.getProductCode());
        params.put("channelCode", info.getChannelCode());
        params.put("token", info.getToken());
        params.put("time", info.getTime());
        return params;
    }

    public static String requestAgreement(Context context, HashMap<String, Object> params) {
        return post("/v1/user/agreement", buildParams(context, params)).toString();
    }

    static JSONObject post(String path, Map<String, Object> params) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" and a number such as 5 into
            // "5".
            form.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        JSONObject answer = NetWorkImpl.doPost(ServerConfig.serverUrls[0] + path, form);
        return answer != null ? answer : failure("Network error, please try again.");
    }

    static JSONObject failure(String message) {
        JSONObject failure = new JSONObject();
        try {
            // Example: failure("Network error, please try again.") gives
            // {"result":false,"error":{"id":-1,"message":"Network error, please try again."}}.
            failure.put("result", false).put("error", new JSONObject().put("id", -1).put("message", message));
        } catch (JSONException e) {
            // Not thrown for these keys and values.
        }
        return failure;
    }
}
