/*
 * A process-wide singleton tied to the application context gathers identifiers and display, locale
 * and build facts. getAllinfo packs them into one JSON string for the reports. The random device
 * id persists in the SDK's SharedPreferences, while the unique id is an MD5 hash over the android
 * id, Build fields and serial. Lookups that fail are logged through SdkUtils and replaced by empty
 * strings, so the getters always hand back a value.
 */
package com.qk.ad.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Device fields sent with the tracking reports and the device ids the host app asks for. No
 * getter returns null.
 */
public class DeviceInfo {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceInfo sInstance;

    private final Context mContext;

    private DeviceInfo(Context context) {
        // Keeping the application context stops the singleton from holding on to an activity. The
        // given context is used only when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /**
     * Only the first caller's context is used; the context passed on later calls is ignored once
     * the instance exists.
     */
    public static DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceInfo.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfo(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A random id made on first use and kept in the SDK's SharedPreferences afterwards.
     */
    public synchronized String getDeviceID() {
        // The synchronized modifier on this method stops two first calls from each generating and
        // storing a different id.
        SharedPreferences prefs = mContext.getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        String deviceId = prefs.getString(Constant.SHARED_PREFERENCES_KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            // Removing the hyphens turns the 36-character UUID text into 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so the next call in this process reads it back.
            prefs.edit().putString(Constant.SHARED_PREFERENCES_KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * MD5 of the android id and the Build fields, so it stays the same while they do.
     */
    public String getDeviceUniqueId(Context context) {
        // The pieces are joined with no separators, and null Build fields count as "", so two
        // different splits of the same characters hash the same.
        String source = getAndroidId(context) + nonNull(Build.BOARD) + nonNull(Build.BRAND)
                + nonNull(Build.DEVICE) + nonNull(Build.HARDWARE) + nonNull(Build.MANUFACTURER)
                + nonNull(Build.MODEL) + nonNull(Build.PRODUCT) + getSerialNum();
        try {
            return SdkUtils.md5Hex(source);
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
            // If hashing fails, the build-derived short id is returned instead, so the caller
            // still gets a string.
            return getDevShortId();
        }
    }

    public String getAllinfo() {
        JSONObject info = new JSONObject();
        try {
            // Once a put throws, the remaining fields are skipped, but the JSON collected up to
            // that point is still returned.
            info.put("deviceId", getDeviceID());
            info.put("deviceUniqueId", getDeviceUniqueId(mContext));
            info.put("devShortId", getDevShortId());
            info.put("serialNum", getSerialNum());
            info.put("androidId", getAndroidId(mContext));
            info.put("deviceName", getDeviceName());
            info.put("ismobiledevice", isIsMobile());
            info.put("osName", getOSName());
            info.put("osVersion", getOSVersion());
            info.put("osLanguage", getOSLanguage());
            info.put("countryCode", getCountryCode());
            info.put("wifimac", getWifiMac());
            info.put("dpi", getDPI());
            info.put("screenWidth", getScreenWidth());
            info.put("screenHeight", getScreenHeight());
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
        return info.toString();
    }

    /**
     * "35" followed by one digit (length mod 10) for each of thirteen Build fields.
     */
    public String getDevShortId() {
        // Each field adds its length mod 10 as one digit. A MODEL of "Pixel 7" (7 characters) adds
        // 7, and a 12-character value adds 2. The result is always 2 + 13 = 15 characters long.
        return "35" + digit(Build.BOARD) + digit(Build.BRAND) + digit(Build.CPU_ABI) + digit(Build.DEVICE)
                + digit(Build.DISPLAY) + digit(Build.HOST) + digit(Build.ID) + digit(Build.MANUFACTURER)
                + digit(Build.MODEL) + digit(Build.PRODUCT) + digit(Build.TAGS) + digit(Build.TYPE)
                + digit(Build.USER);
    }

    public String getSerialNum() {
        return TextUtils.isEmpty(Build.SERIAL) ? Build.UNKNOWN : Build.SERIAL;
    }

    public String getDeviceName() {
        String model = nonNull(Build.MODEL);
        String manufacturer = nonNull(Build.MANUFACTURER);
        // If the model already starts with the manufacturer, ignoring case, only the model is
        // used: "Google" and "google Pixel" give "google Pixel". Otherwise both are joined:
        // "Samsung" and "SM-G990" give "Samsung SM-G990". An empty manufacturer matches every
        // model, and trim drops the lone space when the model is empty.
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    /**
     * Every Android device this app runs on counts as a mobile device.
     */
    public boolean isIsMobile() {
        return true;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getOSVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public String getOSName() {
        return "android";
    }

    /**
     * Needs ACCESS_WIFI_STATE; returns "" without it or when no address is reported.
     */
    public String getWifiMac() {
        try {
            // Without the wifi-state permission, the manager is never asked at all.
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
            return "";
        }
    }

    public String getOSLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public int getDPI() {
        return getMetrics().densityDpi;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public String getAndroidId(Context context) {
        try {
            // Uses the context argument rather than mContext; getAllinfo passes mContext.
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
            return "";
        }
    }

    private DisplayMetrics getMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    private static int digit(String s) {
        // The digit is always between 0 and 9, and a null field gives 0.
        return nonNull(s).length() % 10;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
