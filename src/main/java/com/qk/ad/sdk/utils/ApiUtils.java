/*
 * Turns each SDK event into a backend request run on the ThreadPoolUtils executor, so callers
 * never wait on the network. Each event builds a map of its own fields, addCommonParams adds the
 * shared device, version, ad id and product fields, and doRequest encrypts and signs it through
 * HttpRequestUtils and posts it to the path HttpHelper picks. The static mContext, stored only by
 * init's task, is shared state: while it is null, addCommonParams yields null and doRequest drops
 * the event with a log line. Results are only logged, so no caller learns of success or failure.
 */
package com.qk.ad.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.qk.ad.sdk.net.HttpHelper;
import com.qk.ad.sdk.net.HttpRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiUtils {
    public static final String TAG = "qk.ad.sdk.aiu";

    /**
     * Written by init's task and read by every other task.
     */
    private static Context mContext;

    public static void init(final Context context, final String productCode) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "it");
                // Returning here leaves mContext at its previous value, so if it was never set,
                // later events keep being dropped.
                if (context == null) {
                    Log.d(TAG, "it context is null error, return");
                    return;
                }

                mContext = context;

                DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

                // Device fields for the init request; several are fixed placeholders rather than
                // measured values, such as latitude and longitude "0" and an empty pushToken.
                HashMap<String, Object> mapValue = new HashMap<String, Object>();

                mapValue.put("deviceName", deviceInfo.getDeviceName());
                mapValue.put("ismobiledevice", deviceInfo.isIsMobile());
                mapValue.put("isjailbroken", "0");
                mapValue.put("pushToken", "");
                mapValue.put("flashversion", "");
                mapValue.put("countryCode", deviceInfo.getCountryCode());
                mapValue.put("osVersion", deviceInfo.getOSVersion());
                mapValue.put("javasupport", "1");
                mapValue.put("osName", deviceInfo.getOSName());
                mapValue.put("wifimac", deviceInfo.getWifiMac());
                mapValue.put("defaultbrowser", "");
                mapValue.put("osLanguage", deviceInfo.getOSLanguage());
                mapValue.put("dpi", deviceInfo.getDPI());
                mapValue.put("imsi", "");
                mapValue.put("screenHeight", deviceInfo.getScreenHeight());
                mapValue.put("screenWidth", deviceInfo.getScreenWidth());
                mapValue.put("latitude", "0");
                mapValue.put("longitude", "0");
                mapValue.put("netType", "");
                mapValue.put("packageName", context.getPackageName());
                // Common fields are put into this same map, so a key present in both would end up
                // with the common value.
                HashMap<String, Object> finalValue = addCommonParams(mapValue);

                doRequest(context, Constant.INIT, finalValue);
            }
        });
    }

    public static void registerSuccess(final String uid, final String username) {
        // Runs on the pool, so it is ordered after a pending init and sees mContext set.
        ThreadPoolUtils.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "rs");
                        // uid and username arrive already defaulted by QkAdSdk, where username
                        // becomes uid when the caller gave none.
                        HashMap<String, Object> mapValue = new HashMap<String, Object>();
                        mapValue.put("uid", uid); // cp
                        mapValue.put("username", username); // cp

                        HashMap<String, Object> finalValue = addCommonParams(mapValue);
                        doRequest(mContext, Constant.REGISTER, finalValue);
                    }
                }
        );
    }

    public static void loginSuccess(final String uid, final String username) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ls");
                HashMap<String, Object> mapValue = new HashMap<String, Object>();
                mapValue.put("uid", uid); // cp
                mapValue.put("username", username); // cp

                HashMap<String, Object> finalValue = addCommonParams(mapValue);
                doRequest(mContext, Constant.LOGIN, finalValue);
            }
        });
    }

    public static void updateRoleInfo(final Boolean isCreateRole, final String roleId, final String roleName, final String roleLevel,
                                      final String roleServerId, final String roleServerName, final String roleBalance,
                                      final String roleVipLevel, final String rolePartyName, final String uid, final String username) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "uri");
                String mIsCreateRole = "";
                // isCreateRole is unboxed here, so true becomes "1" and false "0"; a null value
                // throws inside the task, which ends it before any request is built.
                if (isCreateRole == true) {
                    mIsCreateRole = "1";
                } else {
                    mIsCreateRole = "0";
                }

                HashMap<String, Object> mapValue = new HashMap<String, Object>();
                mapValue.put("uid", uid); // cp
                mapValue.put("username", username); // cp
                mapValue.put("isCreate", mIsCreateRole);
                mapValue.put("gameRoleId", roleId);
                mapValue.put("gameRoleName", roleName);
                mapValue.put("gameRoleLevel", roleLevel);
                mapValue.put("gameRoleServerId", roleServerId);
                mapValue.put("gameRoleServerName", roleServerName);
                mapValue.put("gameRoleBalance", roleBalance);
                mapValue.put("vipLevel", roleVipLevel);
                mapValue.put("partyName", rolePartyName);

                HashMap<String, Object> finalValue = addCommonParams(mapValue);
                doRequest(mContext, Constant.UPDATE_ROLE_INFO, finalValue);
            }
        });
    }

    public static void paySuccess(final String orderAmount, final String cpOrderNo, final String goodsId, final String goodsName,
                                  final String uid, final String username, final String currency, final String roleId,
                                  final String roleName, final String roleLevel, final String roleServerId, final String roleServerName) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ps");
                HashMap<String, Object> mapValue = new HashMap<String, Object>();
                // These come from Constant through QkAdSdk.paySuccess, so they reflect the most
                // recent login or register.
                mapValue.put("uid", uid);
                mapValue.put("username", username);
                mapValue.put("orderAmount", orderAmount);
                mapValue.put("cpOrderNo", cpOrderNo);
                mapValue.put("goodsID", goodsId);
                mapValue.put("goodsName", goodsName);
                mapValue.put("currency", currency);
                mapValue.put("gameRoleId", roleId);
                mapValue.put("gameRoleName", roleName);
                mapValue.put("gameRoleLevel", roleLevel);
                mapValue.put("gameRoleServerId", roleServerId);
                mapValue.put("gameRoleServerName", roleServerName);

                HashMap<String, Object> finalValue = addCommonParams(mapValue);
                doRequest(mContext, Constant.PAY_SUCCESS, finalValue);
            }
        });
    }

    /**
     * reqType is matched with contains in this order, so a type whose text includes an earlier
     * name, such as "init", would go to that earlier endpoint; each of the five Constant names
     * matches only its own branch. An unmatched type posts nothing and logs a null ret.
     */
    public static void doRequest(Context context, String reqType, HashMap<String, Object> mapValue) {
        try {
            if (mapValue == null) {
                Log.e(TAG, "doRequest but mapValue is null");
                return;
            }
            JSONObject ret = null;
            // Produces the data and sign fields passed to whichever post runs below.
            Map<String, String> requestValue = HttpRequestUtils.createRequest(mapValue);
            if (reqType.contains(Constant.INIT)) {
                ret = HttpHelper.init(requestValue);
            } else if (reqType.contains(Constant.REGISTER)) {
                ret = HttpHelper.registerSuccess(requestValue);
            } else if (reqType.contains(Constant.LOGIN)) {
                ret = HttpHelper.loginSuccess(requestValue);
            } else if (reqType.contains(Constant.UPDATE_ROLE_INFO)) {
                ret = HttpHelper.updateRoleInfo(requestValue);
            } else if (reqType.contains(Constant.PAY_SUCCESS)) {
                ret = HttpHelper.paySuccess(requestValue);
            }
            Log.d(TAG, "doRequest reqType:" + reqType + ", ret:" + ret);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static HashMap<String, Object> addCommonParams(HashMap<String, Object> mapValue) {
        // This null is how events reported before init are dropped: doRequest treats a null map as
        // nothing to send.
        if (mContext == null) {
            return null;
        }

        if (mapValue == null) {
            mapValue = new HashMap<String, Object>();
        }

        mapValue.put("gameVersionCode", Constant.sGameVersionCode);
        mapValue.put("gameVersion", Constant.sGameVersionName);
        mapValue.put("deviceId", DeviceInfo.getInstance(mContext).getDeviceID());
        mapValue.put("adId", Constant.sAdId);
        mapValue.put("platform", Constant.PLATFORM);
        mapValue.put("productCode", Constant.sProductCode);
        // Milliseconds since the epoch when the pool task runs, which can be later than when the
        // game reported the event.
        mapValue.put("time", System.currentTimeMillis());
        mapValue.put("channelCode", "");
        mapValue.put("adSdkVersion", Constant.AD_SDK_VSERION_NO);
        String androidId = DeviceInfo.getInstance(mContext).getAndroidId(mContext);
        mapValue.put("androidId", androidId);
        return mapValue;
    }

}
