package com.torrora.android.sdk.network;

import android.content.Context;

import com.torrora.android.sdk.config.ServerConfig;
import com.torrora.android.sdk.utils.DeviceInfo2;
import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form POSTs to the account server, ServerConfig.serverUrls[0] + a path. A request that fails
 * answers {"result":false,"error":{...}} like a refusal from the server, never null.
 */
public class ApiRequest {
    private static final String TAG = "QGApiRequest";

    /** Adds the device and session fields that every request carries. */
    public static HashMap<String, Object> buildParams(Context context, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        DeviceInfo2 info = DeviceInfo2.collect(context);
        params.put("sdkVersion", info.getSdkVersion());
        params.put("gameVersion", info.getGameVersion());
        params.put("deviceId", info.getDeviceId2());
        params.put("serialNum", info.getSerialNum2());
        params.put("devIdShort", info.getDevIdShort());
        params.put("platform", info.getPlatform());
        params.put("productCode", info.getProductCode());
        params.put("channelCode", info.getChannelCode());
        params.put("token", info.getToken());
        params.put("time", info.getTime());
        return params;
    }

    public static String requestAgreement(Context context, HashMap<String, Object> params) {
        return post("/v1/user/agreement", buildParams(context, params));
    }

    static String post(String path, Map<String, Object> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.serverUrls[0] + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() / 100 != 2) {
                return failure("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            QGLog.e(TAG, "request " + path + " failed: " + e);
            return failure("Network error, please try again.");
        }
    }

    static String failure(String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("id", -1);
            error.put("message", message);
            return new JSONObject().put("result", false).put("error", error).toString();
        } catch (Exception e) {
            return "{\"result\":false}";
        }
    }
}
