/*
 * Robolectric tests that start the game's Unity activity through Device and check the start's
 * setup, that lifecycle, results and key input reach the player, how purchases are reported,
 * rewarded video gating, and several SDKManager calls. Each test builds its own Device and the
 * @After method closes it, so a test must assign device before anything can fail. Unity messages
 * are read with Device.unity() and log output with ShadowLog.
 */
package com.dalritro.pmdg;

import static com.ray.lhsl.Device.unity;
import static com.ray.lhsl.Device.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalritro.pmdg.sdk.SDKManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.ironsource.mediationsdk.IronSource;
import com.ray.lhsl.Device;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private Device device;
    /**
     * Taken when the test instance is built; rewardedVideo resets the singleton afterwards and so
     * works on a local sdk instead of this field.
     */
    private final SDKManager sdk = SDKManager.getInstance();

    @After
    public void close() {
        device.close();
    }

    /**
     * True when any entry logged under the tag contains the text as a substring.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * A player that records pause, resume and each injected key event's action instead of acting
     * on them; ACTION_DOWN is 0 and ACTION_UP is 1, so one back press records key0 then key1.
     */
    static class Unity extends UnityPlayer {
        final List<String> calls = new ArrayList<>();

        Unity(Activity activity) {
            super(activity);
        }

        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public boolean injectEvent(InputEvent event) {
            calls.add("key" + ((KeyEvent) event).getAction());
            return true;
        }
    }

    /** The start builds the player view and the SDKs; lifecycle, results and input get through. */
    @Test
    public void start() throws Exception {
        device = new Device();
        UnityPlayerActivity activity = device.activity();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // The first Unity message arrives asynchronously, so the test polls for it before reading
        // element 0.
        waitFor("expansion check", () -> !unity().isEmpty());
        assertTrue(unity().get(0).contains(".OnDownloadStateChangedCallback("));
        assertTrue(logged("ELvaChat", "init appKey=YOUR_AIHELP_APP_KEY"));
        assertTrue(logged("UnityIS", "onInitFinished:true"));
        assertTrue(logged("Overseas.GPHelper", "resumeQuery"));
        waitFor("FileTool", () -> logged("FileTool", "update check started"));

        Unity player = new Unity(activity);
        // The recording player is swapped in before the lifecycle calls, so only the pause, resume
        // and key events below land in calls.
        activity.mUnityPlayer = player;
        device.main.pause().resume();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(2, new String[] {"p"}, new int[] {0});
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("pause", "resume", "key0", "key1"), player.calls);
        // The back key went to the player, so the activity must not have begun finishing.
        assertFalse(activity.isFinishing());
    }

    /** Every purchase goes to Facebook; AppsFlyer skips products 8 and 30. */
    @Test
    public void purchaseSuccessEvent() throws Exception {
        device = new Device();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        for (String product : new String[] {"8", "30", "5"}) {
            sdk.PurchaseSuccessEvent("{\"payType\":\"" + product + "\",\"commodityId\":\"c" + product
                    + "\",\"amount\":\"4.99\",\"goodsName\":\"gems\"}");
        }
        assertEquals(3, ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .filter(item -> item.msg.contains("\"fb_mobile_purchase\"") && item.msg.contains("\"_valueToSum\":4.99")).count());
        android.content.SharedPreferences af = device.activity().getSharedPreferences("appsflyer-data", 0);
        // AppsFlyer counts events on its own threads: after the first, give a wrongly tracked 8 or 30 a second to show.
        waitFor("AppsFlyer purchase", () -> af.getInt("appsFlyerInAppEventCount", 0) > 0);
        Thread.sleep(1000);
        // Only product 5 may reach AppsFlyer: its content id c5 is the last event stored, and the
        // count below is one.
        assertTrue(af.getString("prev_event_value", "").contains("\"af_content_id\":\"c5\""));
        assertEquals(1, af.getInt("appsFlyerInAppEventCount", 0));
    }

    /** Rewarded video only after InitIronSrcSDK; the first wrapper stays; lifecycle reaches the ad service. */
    @Test
    public void rewardedVideo() throws Exception {
        // Clears the SDKManager singleton so this test starts from a manager on which
        // InitIronSrcSDK was never called.
        java.lang.reflect.Field instance = SDKManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        device = new Device();
        SDKManager sdk = SDKManager.getInstance();
        // Called before init, this load must leave no SDK_Object message, as the first list below
        // shows.
        sdk.LoadRewardAdVideo("coins", "u1");
        sdk.InitIronSrcSDK("key");
        // A second init with another key must not set up a new wrapper, so nothing logs
        // appKey=other.
        sdk.InitIronSrcSDK("other");
        assertFalse(logged("IronSource", "appKey=other"));
        sdk.LoadRewardAdVideo("coins", "u1");
        assertEquals(List.of("SDK_Object.GiveReward(coins)"), sdkMessages());
        // Pausing and resuming the main activity must show in IronSource's resumed state.
        device.main.pause();
        assertFalse(IronSource.isResumed());
        device.main.resume();
        assertTrue(IronSource.isResumed());

        IronSource.setRewardedVideoAvailable(false);
        sdk.LoadRewardAdVideo("gems", "u1");
        assertEquals(List.of("SDK_Object.GiveReward(coins)", "SDK_Object.OnFBADOnLoading()"), sdkMessages());
    }

    /**
     * The Unity messages for SDK_Object in arrival order; removeIf filters the list unity()
     * returned.
     */
    private static List<String> sdkMessages() {
        List<String> messages = unity();
        messages.removeIf(message -> !message.startsWith("SDK_Object."));
        return messages;
    }

    /** Language and CommonSDKManager's own calls. */
    @Test
    public void languageAndCommonCalls() throws Exception {
        device = new Device();
        Locale before = Locale.getDefault();
        // The default locale is process-wide, so it is put back in finally even when the assertion
        // fails.
        Locale.setDefault(Locale.KOREA);
        try {
            assertEquals("ko", sdk.GetLocalLanguageSetting());
        } finally {
            Locale.setDefault(before);
        }
        // Each of these three calls answers with one SDK_Object message, checked in call order
        // below.
        sdk.QuitGame();
        sdk.OnQuitGame();
        sdk.OnLoginFailed();
        assertEquals("", sdk.GetChannelLabel());
        assertEquals(List.of("SDK_Object.OnNo3rdExiterProvide()", "SDK_Object.OnQuitGame()", "SDK_Object.OnLoginFailed()"),
                sdkMessages());
    }
}
