package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion-file downloader library's client side (the library is not available
 * here): starts the download service and connects a client to it. The service talks back through
 * the client's Messenger with the MSG_ codes and PARAM_ keys below.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
    public static final String PARAM_TIME_REMAINING = "timeRemaining";
    public static final String PARAM_CURRENT_SPEED = "currentSpeed";

    /**
     * Starts the service with the activity's PendingIntent. Nothing can be fetched before the
     * licence is checked, so the answer is always LVL_CHECK_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // The library first reads its download records and returns NO_DOWNLOAD_REQUIRED, starting
        // nothing, when the files are already complete; this stub never checks them.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private boolean mBound;

        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        mClient.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        // The library sends progress as one parcelled DownloadProgressInfo; this
                        // stub reads four separate PARAM_ values instead, and its
                        // DownloaderService never sends this message.
                        mClient.onDownloadProgress(new DownloadProgressInfo(
                                data.getLong(PARAM_OVERALL_TOTAL),
                                data.getLong(PARAM_OVERALL_PROGRESS),
                                data.getLong(PARAM_TIME_REMAINING),
                                data.getFloat(PARAM_CURRENT_SPEED)));
                        break;
                }
            }
        });

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mClient.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            mClient = client;
            mServiceClass = serviceClass;
        }

        @Override
        public void connect(Context c) {
            if (!mBound) {
                mBound = c.bindService(new Intent(c, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void disconnect(Context c) {
            if (mBound) {
                c.unbindService(mConnection);
                mBound = false;
            }
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }
    }
}
