/*
 * Both handlers read the callback at call time, so a callback set after the service starts still
 * receives later events.
 */
package com.torrora.android.sdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** Hands Firebase's new tokens and messages to the game's callback. */
public class FirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        HWFirebaseCallback callback = FirebaseManager.getCallback();
        // Until setCallback runs the callback is null, and the token or message is dropped rather
        // than kept.
        if (callback != null) {
            callback.onNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HWFirebaseCallback callback = FirebaseManager.getCallback();
        if (callback != null) {
            callback.onMessageReceived(remoteMessage);
        }
    }
}
