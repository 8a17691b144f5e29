/*
 * Builds a URL-encoded form body from the map, POSTs it with ten-second connect and read timeouts,
 * and parses a 2xx reply body as one JSON object. Any exception along the way, including an
 * encoding error, a dropped connection or a body that is not a JSON object, is logged under TAG
 * and becomes null. The finally block disconnects the connection on every path once it has been
 * opened.
 */
package com.qk.ad.sdk.net;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form-encoded POST to the tracking host; the JSON answer, or null on any failure.
 */
public class NetWorkImpl {
    private static final String TAG = "qk.ad.sdk.nwi";
    private static final int TIMEOUT_MS = 10000;

    public static JSONObject doPost(String url, Map<String, String> map) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null map sends an empty body rather than failing.
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // The separator goes only between pairs, and pair order follows the map's own
                    // iteration order. For example, {a=1, b=null} becomes "a=1&b=", because a null
                    // value still sends its key with an empty value.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Output must be enabled before getOutputStream can be used, and the body has to be
            // written before getResponseCode, which is what makes the request go out.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division groups status codes by class. 204/100 is 2, so it passes; 302/100
            // is 3, so it fails. An empty 2xx body still reaches the JSONObject parse, which
            // throws, so it ends as null through the catch.
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, "doPost " + url + " http " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) != -1; ) {
                    answer.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "doPost " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
