package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

/**
 * Stand-in for the expansion-file downloader library's service proxy (the library is not
 * available here): each call becomes a Message (MSG_ code, PARAM_ key) to the service's Messenger.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static final String PARAM_FLAGS = "flags";

    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return new Proxy(serviceMessenger);
    }

    /**
     * Has no abort or download-status request, both of which the library's service proxy can also
     * send.
     */
    private static class Proxy implements IDownloaderService {
        private final Messenger mServiceMessenger;

        Proxy(Messenger serviceMessenger) {
            mServiceMessenger = serviceMessenger;
        }

        private void send(Message msg) {
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(DownloadsDB.LOG_TAG, "service message " + msg.what + " not sent: " + e);
            }
        }

        @Override
        public void requestPauseDownload() {
            send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
        }

        @Override
        public void requestContinueDownload() {
            send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
        }

        @Override
        public void setDownloadFlags(int flags) {
            Message msg = Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS);
            Bundle data = new Bundle();
            data.putInt(PARAM_FLAGS, flags);
            msg.setData(data);
            send(msg);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            msg.replyTo = clientMessenger;
            send(msg);
        }
    }
}
