package com.torrora.android.sdk.firebase;

import com.google.firebase.messaging.RemoteMessage;

/** What the game hears of push messages: the device token and each message. */
public interface HWFirebaseCallback {
    /**
     * result false comes with a null token.
     */
    void onGetToken(boolean result, String token);

    /**
     * Called only once a callback has been set.
     */
    void onNewToken(String token);

    void onMessageReceived(RemoteMessage remoteMessage);
}
