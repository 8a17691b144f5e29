package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Stand-in for the expansion-file downloader library's download service base (the library and
 * the licence server that hands out the files are not available here). The licence check always
 * refuses, so the state is STATE_FAILED_UNLICENSED after every check, a pause is
 * STATE_PAUSED_BY_REQUEST, and nothing is ever downloaded or reported as progress.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private Messenger mClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    requestPauseDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestContinueDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(msg.getData().getInt(DownloaderServiceMarshaller.PARAM_FLAGS));
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    onClientUpdated(msg.replyTo);
                    break;
            }
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also runs the licence check here; the library's onBind only hands back the
        // Messenger's binder.
        checkLicence();
        return mServiceMessenger.getBinder();
    }

    /** No licence server can be reached, so the answer is always a refusal. */
    private void checkLicence() {
        Log.d(DownloadsDB.LOG_TAG, "licence refused (flags " + mFlags + ")");
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
    }

    @Override
    public void requestPauseDownload() {
        mState = IDownloaderClient.STATE_PAUSED_BY_REQUEST;
        sendState();
    }

    @Override
    public void requestContinueDownload() {
        checkLicence();
        sendState();
    }

    @Override
    public void setDownloadFlags(int flags) {
        // The flags only show up in the licence log line; the library saves them, and
        // FLAGS_DOWNLOAD_OVER_CELLULAR lets a download go on over mobile data.
        mFlags = flags;
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClientMessenger = clientMessenger;
        sendState();
    }

    private void sendState() {
        if (mClientMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
        msg.setData(data);
        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(DownloadsDB.LOG_TAG, "state not sent to the client: " + e);
        }
    }
}
