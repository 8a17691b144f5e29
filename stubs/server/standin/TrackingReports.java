package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the tracking server (the tracking-server half of the server stand-in), since the
 * real one is not reachable here. It decrypts each report's "data", checks its "sign" the way the
 * tracking SDK makes it, and keeps the accepted reports in memory for tests to read.
 */
public class TrackingReports {
    /** The key the tracking server shares with the SDK (what StringSplitter assembles). */
    private static final String KEY = "REPLACE_WITH_KEY";

    /** The SDK's Constant.REQ_* paths. */
    private static final Set<String> PATHS = new HashSet<String>(Arrays.asList(
            "/v1/api/init",
            "/v1/user/login",
            "/v1/user/register",
            "/v1/user/updateGameRoleInfo",
            "/v1/payment/paySuccess"));

    private final Map<String, List<JSONObject>> reports = new HashMap<String, List<JSONObject>>();

    /**
     * path: the request path with the tracking prefix removed and repeated slashes collapsed;
     * form: the decoded form fields. Returns the JSON answer text.
     */
    public synchronized String handle(String path, Map<String, String> form) {
        if (!PATHS.contains(path)) {
            return error(2004, "unknown path");
        }
        String data = form == null ? null : form.get("data");
        String sign = form == null ? null : form.get("sign");
        JSONObject json;
        try {
            json = new JSONObject(decrypt(data));
        } catch (Exception e) {
            json = null;
        }
        if (json == null || sign == null || !sign.equals(sign(json))) {
            return error(2001, "bad sign");
        }
        List<JSONObject> list = reports.get(path);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            reports.put(path, list);
        }
        list.add(json);
        return "{\"result\":true}";
    }

    /** The decrypted reports accepted at path, oldest first. */
    public synchronized List<JSONObject> reports(String path) {
        List<JSONObject> list = reports.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    private static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /** MD5 hex of "k=v&..." over the sorted non-null fields, then "&key=" + KEY. */
    private static String sign(JSONObject json) {
        Set<String> keys = new TreeSet<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (json.isNull(k)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(String.valueOf(json.opt(k)));
        }
        sb.append("&key=").append(KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(int id, String message) {
        return "{\"result\":false,\"error\":{\"id\":" + id + ",\"message\":\"" + message + "\"}}";
    }
}
