/*
 * Gathers the platform services that Unity code calls into. Init builds the expansion downloader,
 * the help-chat wrapper and the login and payment wrapper. The manager then forwards Unity
 * requests to them and sends results back to the Unity object "SDK_Object". Payment, role and
 * purchase requests arrive as JSON strings and are parsed into order and role objects. Lifecycle
 * calls reach the wrappers without null checks, so Init must run first. The ad wrapper is created
 * only by InitIronSrcSDK, and every use of it checks for null.
 */
package com.dalritro.pmdg.sdk;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.dalritro.pmdg.sdk.Downloader.ObbDownloaderSDK;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends CommonSDKManager {
    private ObbDownloaderSDK _obbDownloaderSDK;
    private QuickSDK _quickSDK;
    private AdMobSDK _adMobSDK;
    private AiHelpSDK _aiHelpSDK;
    /**
     * These three fields stay empty until SetUserInfo runs. If it never runs, OnLoginSuccess sends
     * empty strings.
     */
    private String _idToken = "";
    private String _userName = "";
    private String _uid = "";

    /**
     * Holds the single alias that OnLoginSuccess reports as the channel.
     */
    private enum PLATFORM_ALIAS {
        Quick_Sign("pf_android_quicksdk_ss_fr_kr2");

        private String value;

        PLATFORM_ALIAS(String value) {
            this.value = value;
        }
    }

    private static final String TAG = "Unity";
    private static SDKManager _instance = null;
    public static SDKManager getInstance(){
        // Created lazily on the first call and reused after that.
        if(_instance == null) {
            _instance = new SDKManager();
        }
        return _instance;
    }

    public SDKManager(){
        super();

        // Clears the inherited notify URL. Pay takes its notify URL as a parameter instead.
        _notifyUrl = "";
    }

    @Override
    public void Init(){
        super.Init();

        CrashReport.initCrashReport(_activity, "YOUR_BUGLY_APP_ID", false);

        // The expansion check starts as soon as Init runs. Its result reaches Unity through the
        // downloader's own messages, not through a return value.
        _obbDownloaderSDK = new ObbDownloaderSDK(_activity);
        _obbDownloaderSDK.checkXAPKZipFiles_Export();

        _aiHelpSDK = new AiHelpSDK(_activity);

        _quickSDK = new QuickSDK(_activity);
    }

    public void InitIronSrcSDK(String unitId){
        // Created only once, so later calls with a different unitId are ignored.
        if (_adMobSDK == null) {
            _adMobSDK = new AdMobSDK(_activity, unitId);
        }
    }

    @Override
    public void Login(String loginType) {
        // "SwitchAccount" logs out instead of logging in, and any other value does nothing.
        // loginType must not be null.
        if (loginType.equals("SwitchAccount")) {
            _quickSDK.Logout();
        } else if (loginType.equals("Quick")) {
            _quickSDK.Login();
        }
    }

    @Override
    public void Logout(){
        _quickSDK.Logout();
    }

    public void Pay(String purchaseParams, String notifyUrl) throws JSONException {
        // Every key must be present, because getString throws JSONException and the exception
        // passes to the caller. The keys "serviceName" and "partyName" supply the server name and
        // guild name.
        JSONObject jsonObject = new JSONObject(purchaseParams);

        String productName = jsonObject.getString("productName");
        String orderId = jsonObject.getString("orderId");
        String price = jsonObject.getString("price");
        String goodsId = jsonObject.getString("goodsId");
        String roleId = jsonObject.getString("roleId");
        String roleName = jsonObject.getString("roleName");
        String roleLevel = jsonObject.getString("roleLevel");
        String serverName = jsonObject.getString("serviceName");
        String vipLevel = jsonObject.getString("vipLevel");
        String guildName = jsonObject.getString("partyName");

        // The notify URL goes through the extras parameter as URL-safe Base64 without line breaks,
        // so it passes through the payment SDK unchanged.
        String exts = Base64.encodeToString(notifyUrl.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(productName);
        orderInfo.setProductOrderId(orderId);
        orderInfo.setExtrasParams(exts);
        orderInfo.setGoodsId(goodsId);
        // The currency is always USD. The price is parsed with Double.valueOf, so "4.99" becomes
        // 4.99 and a non-numeric string throws NumberFormatException.
        orderInfo.setSuggestCurrency("USD");
        orderInfo.setAmount(Double.valueOf(price));

        QGRoleInfo roleInfo = CreateRoleInfo(roleId, roleName, roleLevel, serverName, vipLevel, guildName);

        _quickSDK.Pay(productName, orderInfo, roleInfo);
    }

    @Override
    public void SendRoleInfo(String roleValue) throws JSONException {
        Log.d(TAG,"SendRoleInfo:"+roleValue);

        // Uses different key names from Pay; here "serverid" supplies the server name and
        // "gangname" the guild. All keys are required.
        JSONObject jsonObject = new JSONObject(roleValue);

        String type = jsonObject.getString("type");
        String roleId = jsonObject.getString("playerid");
        String roleName = jsonObject.getString("playername");
        String roleLevel = jsonObject.getString("playerlevel");
        String serverName = jsonObject.getString("serverid");
        String vipLevel = jsonObject.getString("viplevel");
        String guildName = jsonObject.getString("gangname");

        QGRoleInfo roleInfo = CreateRoleInfo(roleId, roleName, roleLevel, serverName, vipLevel, guildName);

        _quickSDK.SubmitRoleInfo(type, roleInfo);
    }

    public void PurchaseSuccessEvent(String order) throws JSONException {
        // All four keys are required, and they are passed to the purchase event in a different
        // order than they are read.
        JSONObject jsonObject = new JSONObject(order);

        String payType = jsonObject.getString("payType");
        String commodityId = jsonObject.getString("commodityId");
        String amount = jsonObject.getString("amount");
        String goodsName = jsonObject.getString("goodsName");

        _quickSDK.AFPurchaseEvent(amount, commodityId, goodsName, payType);
    }

    // 로딩 광고
    public void LoadRewardAdVideo(String tagName, String userId) {
        Log.w("SDKManager", "-----------------------------------------------------------------------" + tagName + ".............." + userId);
        // The ad load is skipped when InitIronSrcSDK has not run.
        if (_adMobSDK != null) {
            _adMobSDK.LoadRewardedVideo(tagName, userId);
        }
    }

    public void GiveReward(String userId) {
        // Called from the ad side to tell Unity that the reward for this user should be granted.
        UnityPlayer.UnitySendMessage("SDK_Object", "GiveReward", userId);
    }

    public void OnFBADOnLoading()
    {
        UnityPlayer.UnitySendMessage("SDK_Object", "OnFBADOnLoading", "");
    }

    @Override
    public void ShowCenter(){
        _quickSDK.ShowCenter();
    }

    public String GetLocalLanguageSetting()
    {
        // Returns the default locale's language code, for example "ko" or "en", not a full tag
        // with region.
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG,"language:"+language);
        return language;
    }

    public void CallFacebookShare(String url, String title) {
        _quickSDK.CallFacebookShare(url, title);
    }

    public void onStart()
    {
        // Requires Init. It forwards to the downloader first and then to the login and payment
        // wrapper.
        _obbDownloaderSDK.onStart();
        _quickSDK.OnStart();
    }

    public void OnResume()
    {
        _quickSDK.OnResume();

        if (_adMobSDK != null) {
            _adMobSDK.onResume();
        }
    }

    public void OnPause()
    {
        _quickSDK.OnPause();

        if (_adMobSDK != null) {
            _adMobSDK.onPause();
        }
    }

    public void OnStop()
    {
        _obbDownloaderSDK.onStop();

        _quickSDK.OnStop();
    }

    public void OnDestory()
    {
        // Only the login and payment wrapper is told about destruction.
        _quickSDK.OnDestory();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _quickSDK.OnActivityResult(requestCode,resultCode,data);
    }

    public void OnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        _quickSDK.OnRequestPermissionResult(requestCode,permissions,grantResults);
    }

    /**
     * Stores the values for OnLoginSuccess; nothing is sent to Unity here.
     */
    public void SetUserInfo(String idToken, String name, String guuid) {
        _uid = guuid;
        _idToken = idToken;
        _userName = name;
    }

    @Override
    public void OnLoginSuccess() {
        // The same alias fills channelid, channeluid and channellabel, while productcode and
        // customparams are always empty.
        String channelId = PLATFORM_ALIAS.Quick_Sign.value;

        JSONObject jo = new JSONObject();

        try {
            jo.put("username", _userName);
            jo.put("uid", _uid);
            jo.put("channelid", channelId);
            jo.put("productcode", "");
            jo.put("token", _idToken);
            jo.put("channeluid", channelId);
            jo.put("customparams", "");
            jo.put("channellabel", channelId);

            UnityPlayer.UnitySendMessage("SDK_Object", "OnLoginSuccess", jo.toString());
        } catch (JSONException e) {
            Log.d(TAG,"OnLoginSuccess logintype: error:"+e.getMessage());
        }
    }

    public void OnShareSuccess() {
        UnityPlayer.UnitySendMessage("SDK_Object", "OnShareSuccess", "Share success");
    }

    public void setFlagsDownloadOverCellular_Export(){
        // These downloader exports only delegate, so they carry the downloader's requirement that
        // its service is already connected.
        _obbDownloaderSDK.setFlagsDownloadOverCellular_Export();
    }

    public  void openWifiSetting_Export(){
        _obbDownloaderSDK.openWifiSetting_Export();
    }

    public void setDownloadState_Export(boolean isContinue){
        _obbDownloaderSDK.setDownloadState_Export(isContinue);
    }

    public String getObbFilePath_Export(){
        return _obbDownloaderSDK.getObbFilePath_Export();
    }

    // 어디어시스턴트 토큰값을 설정해준다.
    public void SetFirebaseToken(String token) {
        // Before Init the token is dropped rather than kept for later.
        if (_aiHelpSDK != null) {
            _aiHelpSDK.SetFirebaseToken(token);
        }
    }

    public void SDKOpenIMChat(String chatIndex, String name, String email, String token, String signKey) {
        // No null check here, so Init must have run.
        _aiHelpSDK.ShowElva(chatIndex, name, email, token, signKey);
    }

    public void OnAiHelpDidReceiveNotification() {
        UnityPlayer.UnitySendMessage("SDK_Object", "OnAiHelpDidReceiveNotification", "");
    }

    private QGRoleInfo CreateRoleInfo(String roleId, String roleName, String roleLevel, String serverName, String vipLevel, String guildName) {
        // Shared by Pay and SendRoleInfo so that both pass role data to the payment SDK in the
        // same shape.
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLevel);
        roleInfo.setRolePartyName(guildName);

        return roleInfo;
    }

}
