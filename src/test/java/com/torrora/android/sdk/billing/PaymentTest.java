/*
 * Tests Google Play payments of the SDK against the in-memory BillingClient and the order server
 * from Device.server(). Each test pays through QuickGameManager or SDKManager. It reads outcomes
 * from three places: the callback words in said, the client's owned purchases and last flow, and
 * the server's order state. The client always ends a purchase flow unpaid (code 3), so pay(...,
 * "code:3") yields an order number and leaves it unpaid. Tests then add owned purchases or call
 * onPurchasesUpdated themselves to stand for a payment.
 */
package com.torrora.android.sdk.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;

import android.content.*;

import com.android.billingclient.api.*;
import com.dalritro.pmdg.sdk.SDKManager;
import com.ray.lhsl.Device;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.*;
import com.torrora.android.sdk.service.binder.PaymentBinder;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Device device;
    /**
     * Fetched in start(); it stays valid across the Device that historyPurchases replaces.
     */
    private standin.StandInServer server;
    /**
     * Each callback adds one word, e.g. onPayFailed("QG1", cp, "x code:3") adds "failed QG1 x
     * code:3", so split(" ")[1] is "QG1".
     */
    private final List<String> said = new ArrayList<>();
    private final QuickGameManager.QGPaymentCallback record = new QuickGameManager.QGPaymentCallback() {
        public void onPayCancel(String no, String cp, String msg) { said.add("cancel " + no); }
        public void onPayFailed(String no, String cp, String msg) { said.add("failed " + no + " " + msg); }
        public void onPaySuccess(String no, String cp, String msg) { said.add("success " + no); }
    };

    @Before
    public void start() throws Exception {
        device = new Device();
        server = Device.server();
    }

    @After
    public void close() {
        device.close();
    }

    /** Pays for goods with the recording callback; returns the callback's word that ends with end. */
    private String pay(String goods, String end) {
        // Cleared so the wait below matches only this payment's words.
        said.clear();
        QGOrderInfo order = new QGOrderInfo();
        order.setGoodsId(goods);
        // The "cp-" + goods id is what payOutcomes later finds as cpOrderNo in the tracking
        // report.
        order.setProductOrderId("cp-" + goods);
        order.setAmount(0.99);
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r1");
        QuickGameManager.getInstance().pay(device.activity(), order, role, record);
        // Waits for any word ending with end and returns the first one.
        Device.waitFor(end, () -> said.stream().anyMatch(s -> s.endsWith(end)));
        return said.stream().filter(s -> s.endsWith(end)).findFirst().get();
    }

    private void await(String word) {
        Device.waitFor(word, () -> said.contains(word));
    }

    private int owned() {
        // A fresh client reads the process-wide list, so the count includes every purchase not yet
        // consumed; the client answers without a connection.
        return BillingClient.newBuilder(device.activity()).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
    }

    private SharedPreferences prefs() {
        // The SDK keeps the last order's sku and order number here under "sku" and "quickNum".
        return device.activity().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
    }

    private String state(String orderNo) throws Exception {
        return server.order(orderNo).getString("state");
    }

    /** Pay makes the server order and launches the flow for goodsId under the uid; a missing key throws. */
    @Test
    public void payThroughSdkManager() throws Exception {
        String uid = device.loginAsGuest();
        String url = "https://game.example/notify?a=1";
        SDKManager.getInstance().Pay("{\"productName\":\"Gems\",\"orderId\":\"cp9\",\"price\":\"0.99\",\"goodsId\":\"gem_pay\","
                + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"5\",\"serviceName\":\"s1\",\"vipLevel\":\"0\",\"partyName\":\"p\"}", url);
        Device.waitFor("billing flow", () -> "gem_pay".equals(BillingClient.getLastFlowSku()));
        assertEquals(uid, BillingClient.getLastFlowAccountId());
        assertEquals("gem_pay", prefs().getString("sku", ""));
        JSONObject order = server.order(prefs().getString("quickNum", ""));
        // The five fields are compared as one string. Currency is USD even though the Pay JSON has
        // none.
        assertEquals(uid + " cp9 0.99 USD r1", order.getString("uid") + " " + order.getString("cpOrderId") + " "
                + order.getString("amount") + " " + order.getString("currency") + " " + order.getString("roleId"));
        // extrasParams is the URL-safe Base64 of the notify URL's bytes.
        assertEquals(Base64.getUrlEncoder().encodeToString(url.getBytes()), order.getString("extrasParams"));
        // JSON holding only goodsId makes Pay throw synchronously.
        assertThrows(JSONException.class, () -> SDKManager.getInstance().Pay("{\"goodsId\":\"g\"}", url));
    }

    /** An owned purchase of a known order is verified and consumed by init's check at start and by a Pay that finds it first. */
    @Test
    public void historyPurchases() throws Exception {
        device.loginAsGuest();
        String first = pay("gem_h1", "code:3").split(" ")[1];
        // The order number goes in as the developer payload, which ties the owned purchase to the
        // unpaid order.
        BillingClient.addOwnedPurchase("gem_h1", first);
        GooglePayHelper.getInstance(device.activity()).setListener(null); // a new process: no purchase running
        device.close();
        // A new Device starts the SDK again, and its start-up check consumes the owned purchase
        // and marks the order paid.
        device = new Device();
        Device.waitFor("history consumed", () -> owned() == 0);
        assertEquals("paid", state(first));
        device.loginAsGuest();
        String second = pay("gem_h2", "code:3").split(" ")[1];
        BillingClient.addOwnedPurchase("gem_h2", second);
        // This pay is expected to consume gem_h2 first and still launch the gem_h3 flow.
        pay("gem_h3", "code:3");
        assertEquals(0, owned());
        assertEquals("paid", state(second));
        assertEquals("gem_h3", BillingClient.getLastFlowSku());
    }

    /** Pay's outcomes: no login (no order), setup and product-query refusals, unpaid, cancel, paid with its tracking report, consume refusal. */
    @Test
    public void payOutcomes() throws Exception {
        // With no login there is no order number, hence the two spaces after "failed".
        assertEquals("failed  not logged in", pay("gem_o1", "not logged in"));
        device.loginAsGuest();
        // The hook applies once: the next connection answers code 6 with "setup refused", then
        // resets to OK.
        BillingClient.nextSetupCode = ERROR;
        pay("gem_o2", " code6setup refused");
        BillingClient.nextQueryCode = ERROR;
        pay("gem_o3", " querry failed 6");
        String no = pay("gem_o4", " code:3").split(" ")[1];
        GooglePayHelper helper = GooglePayHelper.getInstance(device.activity());
        // A cancel (code 1) for the same order is reported as the cancel word.
        helper.onPurchasesUpdated(new BillingResult(USER_CANCELED, ""), null);
        await("cancel " + no);
        List<Purchase> paid = Collections.singletonList(BillingClient.addOwnedPurchase("gem_o4", no));
        helper.onPurchasesUpdated(new BillingResult(OK, ""), paid);
        await("success " + no);
        assertEquals("paid", state(no));
        assertEquals(0, owned());
        Device.waitFor("pay report", () -> server.tracking.reports("/v1/payment/paySuccess").stream()
                .anyMatch(r -> "cp-gem_o4".equals(r.optString("cpOrderNo"))));
        said.clear();
        // The same purchase is reported again; the client has already removed it, so consume
        // answers "Item not owned: <token>".
        helper.onPurchasesUpdated(new BillingResult(OK, ""), paid);
        Device.waitFor("consume refused", () -> said.stream().anyMatch(s -> s.startsWith("failed " + no + " Item not owned")));
    }

    /** A refused verification (error_data) keeps the purchase; polling from onResume verifies and consumes every unconsumed one. */
    @Test
    public void historyPolling() throws Exception {
        device.loginAsGuest();
        String no = pay("gem_p1", "code:3").split(" ")[1];
        GooglePayHelper.getInstance(device.activity()).setListener(null);
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Each verify broadcast is recorded as "error" or "data", depending on whether
                // error_data is present.
                got.add(intent.hasExtra("error_data") ? "error" : "data");
            }
        };
        device.activity().registerReceiver(receiver, new IntentFilter(PaymentBinder.ACTION_VERIFY), Context.RECEIVER_NOT_EXPORTED);
        // The stored order number is set to one the server does not know, and the test expects
        // verification to be refused and the purchase to stay owned.
        prefs().edit().putString("quickNum", "QG-unknown").commit();
        BillingClient.addOwnedPurchase("gem_p1", no);
        // Pausing and resuming runs the onResume poll.
        device.main.pause().resume();
        Device.waitFor("refusal", () -> got.contains("error"));
        assertEquals(1, owned());
        device.main.pause();
        prefs().edit().putString("quickNum", no).commit();
        // One purchase is still owned and a second is added, so two are owned when resume polls
        // and both must be consumed.
        BillingClient.addOwnedPurchase("gem_p1", no);
        device.main.resume();
        Device.waitFor("all consumed", () -> owned() == 0);
        device.activity().unregisterReceiver(receiver);
    }
}
