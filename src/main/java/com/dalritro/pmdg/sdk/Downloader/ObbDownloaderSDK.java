/*
 * Checks whether the main expansion file for the app's current version code is on the device with
 * the expected size. If it is not, the class starts the expansion downloader service and passes
 * the service's events to one Unity GameObject. checkXAPKZipFiles_Export is the entry point. When
 * a download is started it creates a client stub, and onServiceConnected then keeps a proxy to the
 * service in mRemoteService. State and progress callbacks are forwarded with UnitySendMessage,
 * with progress sent as a JSON string. The control exports call mRemoteService, so they need the
 * service to have connected first.
 */
package com.dalritro.pmdg.sdk.Downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.dalritro.pmdg.R;
import com.dalritro.pmdg.sdk.SDKBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbDownloaderSDK extends SDKBase implements IDownloaderClient {
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    /**
     * Hierarchy path of the Unity object. Every message from this class is sent to this one
     * object, so the Unity scene must contain it under exactly this path.
     */
    private final String UNITY_OBJ_NAME = "UI Root ObbUpdating_Korean/UpdatePanel/CloseTween/HintConfirm";
    /**
     * Last state JSON sent to Unity, used to drop repeats. It starts as null, so the first state
     * is always sent.
     */
    private String  mStateStr;
    /**
     * Last tip text sent to Unity, used in the same way as mStateStr.
     */
    private String mText;
    private XAPKFile xAPKS;

    public ObbDownloaderSDK(Activity activity) {
        super(activity);

        Log.d("UnityIS", "ObbDownloaderSDK Init");

        // Describes the main expansion file: it is versioned by the installed app's versionCode
        // and has a fixed expected byte size. Both the file-name check and the size check use
        // these values.
        xAPKS = new XAPKFile(
                true,
                getVersionCode(),
                653477273L
        );
    }

    private boolean expansionFilesDelivered() {
        // Builds the expected file name from the main flag and version, then asks whether that
        // file exists with exactly mFileSize bytes. The false argument keeps a file whose size
        // does not match instead of deleting it.
        String expansionAPKFileName = Helpers.getExpansionAPKFileName(_activity, xAPKS.mIsMain, xAPKS.mFileVersion);
        if (!Helpers.doesFileExist(_activity, expansionAPKFileName, xAPKS.mFileSize, false))
            return false;
        return true;
    }

    private void checkXAPKZipFiles()
    {
        if(!expansionFilesDelivered()) {
            try {
                Intent launchIntent = _activity.getIntent();
                // Intent the downloader uses to bring this activity back. It copies the launch
                // intent's action and categories so the relaunch matches the original start.
                // NEW_TASK and CLEAR_TOP reuse a running instance instead of stacking a new one.
                Intent intentToLaunchThisActivityFromNotification = new Intent(_activity, _activity.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // 创建一个副本，重新启动当前活动
                PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                // 启动下载;  如果无需下载，返回0
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_activity, pendingIntent, SampleDownloaderService.class);
                // NO_DOWNLOAD_REQUIRED means the service already holds the file, so Unity is told
                // it is ready, as when the file check passes.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // A download was started, so the method returns without the ready callback.
                    // From here Unity learns of progress only through the callbacks that reach
                    // this object once the stub is connected.
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,SampleDownloaderService.class);
                    if(mDownloaderClientStub != null){
                        mDownloaderClientStub.connect(_activity);
                    }
                    return;
                } // 否则，继续执行下面的正常操作
                SendMessageToUntiy("OnCheckXAPKZipFilesCallback");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("UnityIS", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }else{
            SendMessageToUntiy("OnCheckXAPKZipFilesCallback");
        }
    }

    public void onStart()
    {
        // The stub exists only after a download was started, so before that this call does
        // nothing.
        if(mDownloaderClientStub != null){
            mDownloaderClientStub.connect(_activity);
        }
    }

    public void onStop() {
        if(mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(_activity);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(DownloadsDB.LOG_TAG, "onServiceConnected");

        // Wraps the service's Messenger in a proxy. It then gives the service this stub's
        // Messenger so later events come back to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(DownloadsDB.LOG_TAG, "onServiceConnected "+newState);

        // Sends the state code as a decimal string, for example 5 becomes "5". Unity has to map
        // the codes itself.
        SendMessageToUntiy("OnDownloadStateChangedCallback",newState+"");
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress ) {
        Log.d(DownloadsDB.LOG_TAG, "onDownloadProgress");

        JSONObject jo = new JSONObject();
        try {
            jo.put("speedStr", _activity.getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
            jo.put("timeRemainingStr", _activity.getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
            // Needs a nonzero total. Multiplying before dividing keeps integer division from
            // cutting the value to 0: 250 of 1000 gives 25000 / 1000 = 25, which is sent as "25%".
            jo.put("precentStr",Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
            // Shifting right by 8 divides by 256 so that byte counts fit in an int for Unity. For
            // example, 1,048,576 bytes becomes 4096. Both values are shifted by the same amount,
            // so their ratio is kept.
            jo.put("overallTotal",(int)(progress.mOverallTotal>>8));
            jo.put("overallProgress", (int)(progress.mOverallProgress>>8));
            jo.put("fractionStr", Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
            SendMessageToUntiy("OnDownloadProgressChangedCallback",jo.toString());
        } catch (JSONException e) {
            Log.d(DownloadsDB.LOG_TAG, "onDownloadProgress error:"+e.getMessage());
        }
    }

    private void SendMsgOnDownloadStateChangedTips(int state){
        // Maps the state code to its string resource through the library helper and forwards the
        // localized text.
        SendMsgOnDownloadStateChangedTips(_activity.getResources().getString(Helpers.getDownloaderStringResourceIDFromState(state)));
    }

    private void SendMsgOnDownloadStateChangedTips(String text){
        // Sends only when the text differs from the last one sent, so a repeated state causes no
        // duplicate message. The text must not be null.
        if (!text.equals(this.mText)) {
            this.mText = text;
            SendMessageToUntiy("onDownloadStateChangedTips",text);
        }
    }

    private void SendMsgOnDownloadStateChanged(boolean showDashboard, boolean showCellMessage, boolean paused, boolean indeterminate){
        JSONObject jo = new JSONObject();
        try {
            jo.put("showDashboard",showDashboard);
            jo.put("showCellMessage",showCellMessage);
            jo.put("paused",paused);
            jo.put("indeterminate",indeterminate);
            String jsonStr = jo.toString();

            // Compares the serialized JSON so that an unchanged set of four flags is not sent
            // again.
            if (!jsonStr.equals(mStateStr)) {
                mStateStr = jsonStr;
                SendMessageToUntiy("OnDownloadStateChanged", jsonStr);
            }
        } catch (JSONException e) {
            Log.d(DownloadsDB.LOG_TAG, "SendMsgOnDownloadStateChanged error:"+e.getMessage());
        }
    }

    private void SendMessageToUntiy(String methodName){
        SendMessageToUntiy(methodName,"");
    }

    /**
     * The one-argument overload sends an empty string as the parameter.
     */
    private void SendMessageToUntiy(String methodName,String methodParams){
        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, methodName, methodParams);
    }

    /**
     * Immutable description of one expansion file: main or patch, version, and exact size in
     * bytes.
     */
    private class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    //版本号
    private int getVersionCode() {
        // Returns 0 if the package lookup fails. The expected file name then uses version 0.
        PackageManager packageManager = _activity.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(_activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //API
    public void checkXAPKZipFiles_Export()
    {
        checkXAPKZipFiles();
    }

    public void setFlagsDownloadOverCellular_Export(){
        // Sets the cellular flag, then asks the service to continue, so a download paused for lack
        // of Wi-Fi resumes on mobile data.
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.requestContinueDownload();
    }

    public void openWifiSetting_Export(){
        _activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void setDownloadState_Export(boolean isContinue){
        // true resumes the download and false pauses it. Like the cellular export, this needs the
        // service to be connected.
        if(isContinue){
            mRemoteService.requestContinueDownload();
        }else{
            mRemoteService.requestPauseDownload();
        }
    }

    public String getObbFilePath_Export(){
        // Full save path, built from the same name the presence check uses. It is returned whether
        // or not the file exists yet.
        String fileName = Helpers.getExpansionAPKFileName(_activity, xAPKS.mIsMain, xAPKS.mFileVersion);
        return Helpers.generateSaveFileName(_activity, fileName);
    }
}
