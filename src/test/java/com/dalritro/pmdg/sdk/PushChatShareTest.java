/*
 * Robolectric tests of push messages handled by FirebaseMsgService, of the token passed to the
 * support chat, of opening that chat and of the link share. Each test gets a new Device and a
 * service that Robolectric builds and creates. receive feeds the service a RemoteMessage built
 * from a Bundle and returns every notification posted so far, so counts add up across calls within
 * a test.
 */
package com.dalritro.pmdg.sdk;

import static com.ray.lhsl.Device.unity;
import static com.ray.lhsl.Device.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.ray.lhsl.Device;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.firebase.FirebaseMsgService;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushChatShareTest {
    /**
     * The Unity message expected when a push carries elva=yes with a notification.
     */
    private static final String ELVA = "SDK_Object.OnAiHelpDidReceiveNotification()";
    private Device device;
    private FirebaseMsgService service;

    @Before
    public void start() throws Exception {
        device = new Device();
        service = Robolectric.buildService(FirebaseMsgService.class).create().get();
    }

    @After
    public void close() {
        device.close();
    }

    /** A message as firebase delivers it: a notification (if title given) and data key=value. */
    private List<Notification> receive(String title, String key, String value) {
        Bundle bundle = new Bundle();
        // Only with a title does the bundle carry notification keys; without one the message has
        // data only.
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", title);
            bundle.putString("gcm.notification.body", "body");
        }
        if (key != null) {
            bundle.putString(key, value);
        }
        // The handler runs directly on the test thread, so the notification list can be read right
        // after.
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) device.activity().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A notification with elva=yes is posted and tells Unity; a new token reaches the chat, an empty one not. */
    @Test
    public void pushMessages() {
        List<Notification> posted = receive("Hi", "elva", "yes");
        assertEquals(1, posted.size());
        assertEquals("Hi", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(unity().contains(ELVA));

        service.onNewToken("tok-1");
        // An empty token must not replace the one the chat already holds, so tok-1 stays.
        service.onNewToken("");
        assertEquals("tok-1", ELvaChatServiceSdk.getDeviceToken());
    }

    /** onMessageReceived: data only, no data, data without elva; and firebase's token answer here. */
    @Test
    public void messageBranches() {
        // Counts are cumulative: the data-only message posts nothing and each later message with a
        // title adds one, giving 0, 1, then 2.
        assertEquals(0, receive(null, "elva", "yes").size());
        assertEquals(1, receive("no data", null, null).size());
        assertEquals(2, receive("other data", "elva", "no").size());
        // None of the three told Unity: neither the data-only elva=yes nor the notification with
        // elva=no.
        assertFalse(unity().contains(ELVA));

        // A one-element array lets the anonymous callback store the answer that the test thread
        // then reads.
        String[] answer = new String[1];
        QuickGameManager.getInstance().setFirbMsgCallback(device.activity(), new HWFirebaseCallback() {
            @Override public void onGetToken(boolean result, String token) { answer[0] = result + " " + token; }
            @Override public void onNewToken(String token) { }
            @Override public void onMessageReceived(RemoteMessage message) { }
        });
        waitFor("token answer", () -> answer[0] != null);
        // In this setup the token request reports failure, so the callback gets false and a null
        // token.
        assertEquals("false null", answer[0]);
    }

    /** The chat opens for the player's email on their server, with the custom info. */
    @Test
    public void supportChat() {
        // Arguments map to server id, player name, player id, player level and VIP level, as the
        // custom info shows; the player id becomes the conversation user id.
        SDKManager.getInstance().SDKOpenIMChat("1", "Ann", "a@x", "7", "2");
        assertEquals("Ann", ELvaChatServiceSdk.getUserName());
        assertEquals("a@x", ELvaChatServiceSdk.getConversationUserId());
        assertEquals("1", ELvaChatServiceSdk.getConversationServerId());
        assertEquals(Map.of("customInfo", Map.of("serverId", "1", "playerName", "Ann", "playerId", "a@x",
                "playerLevel", "7", "vipLevel", "2")), ELvaChatServiceSdk.getConversationData());
    }

    /** CallFacebookShare starts Facebook's share activity with a link share of the URL. */
    @Test
    public void facebookShare() {
        SDKManager.getInstance().CallFacebookShare("https://example.com/x", "Title");
        Intent share = shadowOf(device.activity()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The link is read from the protocol extras, first METHOD_ARGS and then its params bundle.
        assertEquals("https://example.com/x", share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }
}
