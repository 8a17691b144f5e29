/*
 * Captures in one call to collect the SDK and game versions from SdkUtils2, device identifiers
 * from QkAdSdk, product and channel codes from QuickGameSDKImpl, and a token from the current
 * login session. Fields are written only inside collect and read through getters, so an instance
 * does not change after collect returns.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qk.ad.sdk.QkAdSdk;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.service.GameSessionManager;

public class DeviceInfo2 {
    private int sdkVersion;
    private int gameVersion;
    private String deviceId;
    private String serialNum;
    private String devIdShort;
    /**
     * collect sets this to 1 for every snapshot.
     */
    private int platform;
    private String productCode;
    private String channelCode;
    private String token;
    /**
     * Taken from System.currentTimeMillis at collection; it also seeds the fallback token.
     */
    private long time;

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getProductCode() { return productCode; }

    public String getChannelCode() { return channelCode; }

    public String getToken() { return token; }

    public long getTime() { return time; }

    public String getSerialNum()
    {
        return serialNum;
    }

    public String getDevIdShort() {
        return devIdShort;
    }

    /**
     * The token comes from the login session when one exists. With no session, or with a null or
     * empty token, it becomes SdkUtils2.encode of the decimal string of time, so a snapshot taken
     * before login still carries a value derived from its own timestamp.
     */
    public static DeviceInfo2 collect(Context context) {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.sdkVersion = SdkUtils2.getSdkVersion();
        deviceInfo.gameVersion = SdkUtils2.getGameVersion(context);
        deviceInfo.serialNum = QkAdSdk.getInstance().getSerialNum(context);
        deviceInfo.devIdShort = QkAdSdk.getInstance().getDevShortId(context);
        deviceInfo.deviceId = QkAdSdk.getInstance().getDeviceId(context);
        deviceInfo.platform = 1;
        deviceInfo.productCode = QuickGameSDKImpl.getInstance().getProductCode();
        deviceInfo.channelCode = QuickGameSDKImpl.getInstance().getChannelCode();
        deviceInfo.time = System.currentTimeMillis();
        if(GameSessionManager.getInstance().getLoginSession() != null) {
            deviceInfo.token = GameSessionManager.getInstance().getLoginSession().getToken();
        }
        if(TextUtils.isEmpty(deviceInfo.token)) {
            deviceInfo.token = SdkUtils2.encode(""+deviceInfo.time);
        }

        // serialNum and devIdShort are logged again on their own lines after the full toString.
        Log.d("quickgameservice","deviceInfo=" + deviceInfo.toString());
        Log.d("quickgameservice", "serialNum=" + deviceInfo.serialNum);
        Log.d("quickgameservice", "devIDShort=" + deviceInfo.devIdShort);
        return deviceInfo;
    }

    /**
     * A non-empty token prints as ***, while a null or empty one prints as it is, e.g.
     * token='null'.
     */
    @Override
    public String toString() {
        // the token is masked so it never ends up in logs
        return "QGDeviceInfo{" +
                "sdkVersion=" + sdkVersion +
                ", gameVersion=" + gameVersion +
                ", deviceId='" + deviceId + '\'' +
                ", serialNum=" + serialNum +
                ", devIDShort=" + devIdShort +
                ", platform=" + platform +
                ", productCode='" + productCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", token='" + (TextUtils.isEmpty(token) ? token : "***") + '\'' +
                ", time=" + time +
                '}';
    }

}
