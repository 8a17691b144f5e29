/*
 * Packs an event's field map into the two values the backend receives: "data", the map serialized
 * as JSON and encrypted by SdkUtils.encryptAES with a key from StringSplitter.assemble, and
 * "sign", which SdkUtils.signData computes over the unencrypted map. A null map is treated as
 * empty, and any exception returns null instead of a partial request.
 */
package com.qk.ad.sdk.net;

import android.util.Log;

import com.qk.ad.sdk.utils.SdkUtils;
import com.torrora.android.sdk.utils.StringSplitter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestUtils {
    private static final String TAG = "qk.ad.sdk.hru";

    public static Map<String, String> createRequest(HashMap<String, Object> mapValue) {
        JSONObject data = new JSONObject();
        Map<String, String> requestValue = null;
        try {
            if (mapValue == null) {
                mapValue = new HashMap<String, Object>();
            }

            if (mapValue != null && mapValue.size() != 0) {
                for (String keyValue : mapValue.keySet()) {
                    data.put(keyValue, mapValue.get(keyValue));
                }
            }
            Log.d(TAG, "cr data:" + data.toString());

            StringSplitter mask = new StringSplitter();
            String encryptStringData = SdkUtils.encryptAES(data.toString(), mask.assemble());
            String signData = SdkUtils.signData(mapValue);

            requestValue = new HashMap<String, String>();
            requestValue.put("data", encryptStringData);
            requestValue.put("sign", signData);
        } catch (Exception e) {
            return null;
        }
        return requestValue;
    }
}
