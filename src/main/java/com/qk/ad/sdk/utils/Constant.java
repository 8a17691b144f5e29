/*
 * Holds the SDK's fixed values and its shared mutable state. The non-final fields are written by
 * QkAdSdk (ad id, product code and app versions once the ad id arrives, then uid and username
 * after each login or register) and read when ApiUtils builds requests; the user and app fields
 * start as empty strings. The event-type names are matched by substring in ApiUtils.doRequest, and
 * the request paths are appended to sConnectHostUrl by ConnectManager.
 */
package com.qk.ad.sdk.utils;

public class Constant {
    public static final String AD_SDK_VSERION_NO = "1.0.1";

    public static String sAdId = "";
    public static String sProductCode = "";
    public static String sUid = "";
    public static String sUsername = "";
    public static String sGameVersionCode = "";
    public static String sGameVersionName = "";

    public static final String INIT = "init";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String PAY_SUCCESS = "paySuccess";
    public static final String UPDATE_ROLE_INFO = "updateRoleInfo";

    //服务器地址
    public static String sConnectHostUrl = "https://game.tracker.example/";


    //请求地址
    public static final String REQ_INIT = "/v1/api/init";
    public static final String REQ_LOGIN = "/v1/user/login";
    public static final String REQ_REGISTER = "/v1/user/register";
    public static final String REQ_UPDATE_ROLE_INFO = "/v1/user/updateGameRoleInfo";
    public static final String REQ_PAY_SUCCESS = "/v1/payment/paySuccess";


    public static final String NULL_VALUE = "null";

    public static final String SHARED_PREFERENCES_FILE_NAME = "qk_ad_sdk";
    public static final String SHARED_PREFERENCES_KEY_DEVICE_ID = "qk_ad_sdk_device_id";
    public static final String SHARED_PREFERENCES_KEY_IMEI = "qk_ad_sdk_imei";
    public static final String ADID_FILE_NAME = "qk_ad_sdk_adid";
    public static final String PLATFORM = "1";
}
