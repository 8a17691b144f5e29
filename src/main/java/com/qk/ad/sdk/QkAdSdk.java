/*
 * Entry point a game calls to report its session, sign-ups, logins, role changes and purchases.
 * Each event is sent on two legs, each in its own try block so one failing does not stop the
 * other: to AppsFlyer when init found a DEV_KEY meta-data value, and to the backend through
 * ApiUtils, which queues the request on a thread pool. init must come first: it stores the
 * Activity used for AppsFlyer events, and only once the Google ad id is returned does it fill the
 * shared Constant fields and start ApiUtils. Login and register store the user in Constant so
 * later role and payment events can include it.
 */
package com.qk.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.qk.ad.sdk.listener.IGetAdIdListener;
import com.qk.ad.sdk.utils.ApiUtils;
import com.qk.ad.sdk.utils.Constant;
import com.qk.ad.sdk.utils.DeviceInfo;
import com.qk.ad.sdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class QkAdSdk {
    public static final String TAG = "qk.ad.sdk.qas";
    /**
     * Set only by init and false until then, so events reported before init skip AppsFlyer.
     */
    private static boolean hasAF = false;

    private static volatile QkAdSdk mInstance;

    private QkAdSdk() {

    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static QkAdSdk getInstance() {
        if (mInstance == null) {
            synchronized (QkAdSdk.class) {
                if (mInstance == null) {
                    mInstance = new QkAdSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * Context for AppsFlyer trackEvent calls; only init assigns it.
     */
    private Activity mActivity = null;

    public void init(final Activity activity, final String productCode) {
        Log.d(TAG, "init");
        mActivity = activity;

        try {
            // Without this meta-data value AppsFlyer is never started, and every AppsFlyer branch
            // below is skipped.
            String afDevKey = SdkUtils.getMetaData(activity, "DEV_KEY");
            if (TextUtils.isEmpty(afDevKey)) {
                Log.d(TAG, "init...AF DEV_KEY is empty");
                hasAF = false;
            } else {
                hasAF = true;
                AppsFlyerLib.getInstance().startTracking(activity.getApplication(), afDevKey);
                AppsFlyerLib.getInstance().reportTrackSession(activity);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            // Backend setup waits for this callback, so Constant.sAdId and the version fields are
            // filled before ApiUtils.init runs; events reported before then are dropped by
            // ApiUtils.addCommonParams while its context is still unset.
            SdkUtils.setGoogleAdId(activity, new IGetAdIdListener() {

                @Override
                public void onReturn(String sAdId) {
                    Log.d(TAG, "init adid:" + sAdId);
                    Constant.sAdId = sAdId;
                    Constant.sProductCode = productCode;
                    Constant.sGameVersionCode = SdkUtils.getVersionCode(activity);
                    Constant.sGameVersionName = SdkUtils.getVersionName(activity);

                    ApiUtils.init(activity, productCode);
                }
            });
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void registerSuccess(String uid, String username) {
        Log.d(TAG, "registerSuccess");
        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_customer_user_id", uid);
                eventValue.put("af_customer_username", username);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            // The backend always gets a username: TextUtils.isEmpty also covers null, so ("42",
            // "") sends username "42", while the AppsFlyer event above keeps the original empty
            // value.
            if (TextUtils.isEmpty(username)) {
                username = uid;
            }
            ApiUtils.registerSuccess(uid, username);

            // Stored so later updateRoleInfo and paySuccess calls can attach this user; the
            // register request itself takes the parameters directly.
            Constant.sUid = uid;
            Constant.sUsername = username;
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    public void loginSuccess(String uid, String username) {
        Log.d(TAG, "loginSuccess");
        try {
            if (hasAF) {
                // Ties later AppsFlyer data to this uid; registration does not set it.
                AppsFlyerLib.getInstance().setCustomerUserId(uid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_customer_user_id", uid);
                eventValue.put("af_customer_username", username);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            if (TextUtils.isEmpty(username)) {
                username = uid;
            }
            ApiUtils.loginSuccess(uid, username);

            Constant.sUid = uid;
            Constant.sUsername = username;
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    /**
     * isCreateRole must be non-null because ApiUtils unboxes it; the backend request takes uid and
     * username from the last login or register, or empty strings if neither has happened.
     */
    public void updateRoleInfo(Boolean isCreateRole, String roleId, String roleName, String roleLevel,
                               String roleServerId, String roleServerName, String roleBalance,
                               String roleVipLevel, String rolePartyName) {
        Log.d(TAG, "updateRoleInfo");
        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_isCreateRole", isCreateRole);
                eventValue.put("af_roleId", roleId);
                eventValue.put("af_roleName", roleName);
                eventValue.put("af_roleLevel", roleLevel);
                eventValue.put("af_roleServerId", roleServerId);
                eventValue.put("af_roleServerName", roleServerName);
                eventValue.put("af_roleBalance", roleBalance);
                eventValue.put("af_roleVipLevel", roleVipLevel);
                eventValue.put("af_rolePartyName", rolePartyName);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_updateRoleInfo", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            ApiUtils.updateRoleInfo(isCreateRole, roleId, roleName, roleLevel, roleServerId, roleServerName,
                    roleBalance, roleVipLevel, rolePartyName, Constant.sUid, Constant.sUsername);
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }

    /**
     * orderAmount goes to AppsFlyer as af_revenue in its string form; the backend request takes
     * uid and username from the last login or register.
     */
    public void paySuccess(String orderAmount, String cpOrderNo, String goodsId, String goodsName,
                           String currency, String roleId, String roleName, String roleLevel,
                           String roleServerId, String roleServerName) {
        Log.d(TAG, "paySuccess");
        try {
            if (hasAF) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", orderAmount);
                eventValue.put("af_content_type", goodsName);
                eventValue.put("af_content_id", goodsId);
                eventValue.put("af_currency", currency);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
            }
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }

        try {
            ApiUtils.paySuccess(orderAmount, cpOrderNo, goodsId, goodsName, Constant.sUid, Constant.sUsername,
                    currency, roleId, roleName, roleLevel, roleServerId, roleServerName);
        } catch (Exception e) {
            SdkUtils.printThrowableInfo(e);
        }
    }


    /**
     * Returns an empty string rather than throwing, both for a null context and for any exception
     * from DeviceInfo.
     */
    public String getDeviceId(Context context) {
        String returnStr = "";
        if (context == null) {
            Log.e(TAG, "getDeviceId but context is null error");
            return returnStr;
        }
        try {
            returnStr = DeviceInfo.getInstance(context).getDeviceID();
        } catch (Exception e) {
            returnStr = "";
        }
        return returnStr;
    }

    /**
     * Unlike getDeviceId, nothing is caught here, so a failure inside DeviceInfo reaches the
     * caller.
     */
    public String getDeviceUniqeId(Context context) {
        return DeviceInfo.getInstance(context).getDeviceUniqueId(context);
    }

    public String getInfo(Context context) {
        return DeviceInfo.getInstance(context).getAllinfo();
    }

    /**
     * Same empty-string fallback as getDeviceId.
     */
    public String getDevShortId(Context context) {
        String returnStr = "";
        if (context == null) {
            Log.e(TAG, "getDevShortId but context is null error");
            return returnStr;
        }
        try {
            returnStr = DeviceInfo.getInstance(context).getDevShortId();
        } catch (Exception e) {
            returnStr = "";
        }
        return returnStr;
    }

    /**
     * Same empty-string fallback as getDeviceId.
     */
    public String getSerialNum(Context context) {
        String returnStr = "";
        if (context == null) {
            Log.e(TAG, "getSerialNum but context is null error");
            return returnStr;
        }
        try {
            returnStr = DeviceInfo.getInstance(context).getSerialNum();
        } catch (Exception e) {
            returnStr = "";
        }
        return returnStr;
    }
}
