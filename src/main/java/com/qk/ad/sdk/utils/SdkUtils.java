package com.qk.ad.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qk.ad.sdk.listener.IGetAdIdListener;
import com.torrora.android.sdk.utils.StringSplitter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for the tracking SDK: manifest meta-data, app version, advertising id, and the AES
 * payload and MD5 sign the tracking server checks.
 */
public class SdkUtils {
    private static final String TAG = "qk.ad.sdk.su";

    /**
     * Returns the application meta-data value for key as a string, or "" when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        // Non-string values go through String.valueOf, so integer meta-data 123 comes back as
        // "123". Any lookup failure returns "".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            printThrowableInfo(e);
        }
        return "";
    }

    public static void printThrowableInfo(Throwable t) {
        Log.e(TAG, "error: " + t, t);
    }

    /**
     * Resolves the advertising id on a worker thread and hands it to the listener there. When Play
     * services cannot answer, an id kept in the app's files dir is used (made once, at random).
     */
    public static void setGoogleAdId(final Activity activity, final IGetAdIdListener listener) {
        // Uses the application context so the worker thread does not keep the activity alive.
        final Context context = activity.getApplicationContext();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = null;
                try {
                    // This call blocks, which is why it runs on a worker thread. Catching
                    // Throwable also covers Play services classes that are missing at runtime.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null) {
                        adId = info.getId();
                    }
                } catch (Throwable t) {
                    Log.d(TAG, "advertising id not available: " + t);
                }
                if (TextUtils.isEmpty(adId)) {
                    adId = getLocalAdId(context);
                }
                // The listener runs on this worker thread, not the main thread. A null listener
                // just drops the id.
                if (listener != null) {
                    listener.onReturn(adId);
                }
            }
        }, "qk-ad-sdk-adid");
        // A daemon thread, so a pending lookup never keeps the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    /** The id kept in the app's files, made at random the first time. */
    private static synchronized String getLocalAdId(Context context) {
        // "rw" creates the file when it is missing. Synchronized so two first calls cannot both
        // write an id. If the file cannot be used, each call returns a fresh random id.
        try (RandomAccessFile file = new RandomAccessFile(new File(context.getFilesDir(), Constant.ADID_FILE_NAME), "rw")) {
            String adId = file.readLine();
            if (TextUtils.isEmpty(adId)) {
                adId = UUID.randomUUID().toString();
                file.writeBytes(adId);
            }
            return adId;
        } catch (Exception e) {
            printThrowableInfo(e);
            return UUID.randomUUID().toString();
        }
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // For example, versionCode 42 is returned as "42". Returns "" when the package info cannot
        // be read.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            printThrowableInfo(e);
            return null;
        }
    }

    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes; the result is Base64 without line breaks.
     */
    public static String encryptAES(String text, String key) throws Exception {
        // The key must be 16, 24 or 32 bytes in UTF-8, or init throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * MD5 (lowercase hex) of "k1=v1&k2=v2...&key=KEY" with the keys sorted and null values left
     * out; the tracking server computes the same over the decrypted data.
     */
    public static String signData(Map<String, Object> map) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            // The TreeMap sorts keys, so {b=2, a=1, c=null} signs "a=1&b=2&key=...". A null key
            // throws.
            for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
            }
        }
        // This is appended even when nothing came before it, so a null or empty map signs
        // "&key=...".
        sb.append("&key=").append(new StringSplitter().assemble());
        return md5Hex(sb.toString());
    }

    static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes at two digits. The result is always 32
            // lowercase hex characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
