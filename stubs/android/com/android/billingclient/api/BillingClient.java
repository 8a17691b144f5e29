package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play billing client (2.x calls): the Play Store cannot be reached here. It
 * connects at once; its "store" is in memory and process-wide and holds no purchase unless a test
 * adds one with {@link #addOwnedPurchase}. A purchase flow always ends unpaid
 * (BILLING_UNAVAILABLE); consume removes an owned purchase. Answers arrive on the main looper, as
 * a real service answer would arrive asynchronously.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The store: owned in-app purchases, shared by every client in the process.
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static String packageName = "";
    private static String lastFlowSku;
    private static String lastFlowAccountId;
    /** Test hooks: the next connection / product query answers this code instead of OK. */
    public static int nextSetupCode = BillingResponseCode.OK;
    public static int nextQueryCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here. The real 2.x build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the real builder, this accepts a missing listener. It also sets the process-wide
         * package name on every build.
         */
        public BillingClient build() {
            packageName = context.getPackageName();
            return new BillingClient(listener);
        }
    }

    /**
     * onBillingServiceDisconnected is never called here, unlike the real client when the service
     * drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = nextSetupCode;
        nextSetupCode = BillingResponseCode.OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = code == BillingResponseCode.OK;
                stateListener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "setup refused"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (ownedPurchases) {
                list.addAll(ownedPurchases);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /**
     * Every sku gets $0.99 details, even one the real store would not know.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", "$0.99");
                json.put("title", sku);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final int code = nextQueryCode;
        nextQueryCode = BillingResponseCode.OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code, ""), details);
            }
        });
    }

    /** The flow is shown and then ends unpaid: the store cannot take a payment here. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        lastFlowSku = skuDetails == null ? null : skuDetails.getSku();
        lastFlowAccountId = params.getAccountId();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Play Store not reachable: nothing was paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        Purchase consumed = null;
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    consumed = purchase;
                    break;
                }
            }
            ownedPurchases.remove(consumed);
        }
        final BillingResult result = consumed != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    /**
     * Test hook: puts an owned, not yet consumed in-app purchase of {@code sku} in the store, as if
     * it had been paid earlier; {@code orderNumber} is kept as its developer payload.
     */
    public static Purchase addOwnedPurchase(String sku, String orderNumber) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("developerPayload", orderNumber);
            Purchase purchase = new Purchase(json.toString());
            synchronized (ownedPurchases) {
                ownedPurchases.add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sku of the last purchase flow launched, or null. */
    public static String getLastFlowSku() {
        return lastFlowSku;
    }

    /** The account id of the last purchase flow launched, or null. */
    public static String getLastFlowAccountId() {
        return lastFlowAccountId;
    }
}
