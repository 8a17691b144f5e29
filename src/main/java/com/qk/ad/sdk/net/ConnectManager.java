/*
 * Posts a request map by joining Constant.sConnectHostUrl with a path, calling NetWorkImpl.doPost
 * up to three times until it returns a non-null JSON object. One lazily built holder-class
 * singleton serves all callers, and when every attempt fails they get {"result": false} instead of
 * null.
 */
package com.qk.ad.sdk.net;

import android.util.Log;

import com.qk.ad.sdk.utils.Constant;

import java.util.Map;

import org.json.JSONObject;

public class ConnectManager {
    private static final String TAG = "qk.ad.sdk.cm";

    private final int MAX_TRY_TIMES = 3;

    private static class Holder {
        private static ConnectManager manager = new ConnectManager();
    }

    private ConnectManager() {
    }

    public JSONObject post(String strRequestURL, Map<String, String> dataMap) {
        JSONObject retObject = null;
        int tryTimes = 0;
        // tryTimes runs 1, 2, 3; a null response is the only thing that triggers another try.
        while (++tryTimes <= MAX_TRY_TIMES) {
            String url = String.format("%s%s", Constant.sConnectHostUrl, strRequestURL);
            Log.d(TAG, "post " + strRequestURL + ", try " + tryTimes + " time");
            retObject = NetWorkImpl.doPost(url, dataMap);
            if (retObject != null)
                break;
        }
        if (retObject == null) {
            try {
                retObject = new JSONObject();
                retObject.put("result", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retObject;
    }

    public static ConnectManager getInstance() {
        return Holder.manager;
    }
}
