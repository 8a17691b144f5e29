/*
 * Sets up Firebase once per process and is the single holder of the game's push callback.
 * getInstance builds the one instance, which initializes a FirebaseApp from built-in options only
 * when none exists yet. setCallback stores the callback in a static field that FirebaseMsgService
 * reads through getCallback, then asks Firebase for the token.
 */
package com.torrora.android.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The SDK's push messages: keeps the game's callback for FirebaseMsgService, asks Firebase for the
 * device token and posts notifications.
 */
public class FirebaseManager {
    private static final String CHANNEL_ID = "push";
    private static FirebaseManager instance;
    /**
     * The field is static so that FirebaseMsgService, which the system creates, can reach it
     * without the instance; it stays null until setCallback runs.
     */
    private static HWFirebaseCallback callback;

    private final Context context;

    private FirebaseManager(Context context) {
        // The application context is kept because the instance lives in a static field for the
        // whole process, and an activity passed in would otherwise stay referenced.
        this.context = context.getApplicationContext();
        // A FirebaseApp that is already set up, for example from the app's own configuration, is
        // left as it is.
        if (FirebaseApp.getApps(this.context).isEmpty()) {
            FirebaseApp.initializeApp(this.context, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("YOUR_FIREBASE_API_KEY")
                    .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                    .setGcmSenderId("000000000000")
                    .build());
        }
    }

    public static synchronized FirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseManager(context);
        }
        return instance;
    }

    static HWFirebaseCallback getCallback() {
        return callback;
    }

    /** Keeps the callback and answers it the device token, or false when Firebase has none. */
    public void setCallback(final HWFirebaseCallback firebaseCallback) {
        callback = firebaseCallback;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // The listener runs later, once the task completes. A failed task and a null result
            // both answer false with a null token.
            if (task.isSuccessful() && task.getResult() != null) {
                firebaseCallback.onGetToken(true, task.getResult().getToken());
            } else {
                firebaseCallback.onGetToken(false, null);
            }
        });
    }

    public void setAnalyticsEnable(boolean enable) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enable);
    }

    /** Posts a notification that opens the intent when tapped. */
    public void sendNotification(String title, String body, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs an existing channel. Creating one again with the same
        // id leaves its importance as the user set it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The id is the current time cut to an int, so each post usually gets a new id and does
        // not replace an earlier notification. Two posts in the same millisecond share one id.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
