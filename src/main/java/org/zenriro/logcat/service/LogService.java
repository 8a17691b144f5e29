package org.zenriro.logcat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.zenriro.logcat.thread.LogCollectorThread;
import org.zenriro.logcat.utils.LogHelper;

/** Runs the log collector while the service is up: started in onCreate, stopped in onDestroy. */
public class LogService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Each onCreate starts a new collector thread, and the thread itself is not kept.
        new LogCollectorThread().start();
    }

    @Override
    public void onDestroy() {
        // Stops the logcat process before the service goes away, so it doesn't keep writing the
        // file.
        LogHelper.Instance().StopLogCollector();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; null means binding is refused.
        return null;
    }
}
