/*
 * A bound service that does the SDK's network work off the caller's thread and answers through
 * broadcasts. Requests handed to execute run one at a time, in submission order, on a single
 * worker thread. onBind picks the binder by the intent's action, and a binder works through
 * execute and the send methods of this service.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrora.android.sdk.service.binder.PaymentBinder;
import com.torrora.android.sdk.service.binder.ServiceBinder;
import com.torrora.android.sdk.service.binder.UserCenterBinder;
import com.torrora.android.sdk.ui.account.RegisterFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's server requests on a worker thread and reports their results as in-app
 * broadcasts. Which binder a client gets depends on the action it binds with.
 */
public class QuickGameSdkService extends Service {
    public static final String ACTION_PAYMENT = "com.torrora.android.sdk.PAYMENT_SERVICE";
    public static final String ACTION_USER_CENTER = "com.torrora.android.sdk.USER_CENTER_SERVICE";

    /**
     * A slow request delays every request queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        RegisterFragment.setSdkService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (ACTION_PAYMENT.equals(intent.getAction())) {
            return new PaymentBinder(this);
        }
        if (ACTION_USER_CENTER.equals(intent.getAction())) {
            return new UserCenterBinder(this);
        }
        // Any other action, or none, gets the general ServiceBinder.
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run. A call to execute after this point is rejected by the
        // executor with RejectedExecutionException.
        worker.shutdown();
        super.onDestroy();
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public void sendResultBroadcast(String action, boolean result, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        if (data != null) {
            intent.putExtra("data", data);
        }
        send(intent);
    }

    /**
     * This broadcast carries no "result" extra, so a receiver that reads one gets its own default.
     */
    public void sendErrorBroadcast(String action, String message) {
        send(new Intent(action).putExtra("error_data", message));
    }

    public void sendStatusBroadcast(String action, boolean status) {
        send(new Intent(action).putExtra("result", status));
    }

    private void send(Intent intent) {
        // Only this app's receivers take the SDK's results.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
