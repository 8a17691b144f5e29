/*
 * Steps that find or complete a purchase pass the Purchase. Failed steps pass a message text
 * instead.
 */
package com.torrora.android.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * What GooglePayHelper reports while it runs one purchase.
 */
public interface PurchaseCallback {
    void onSetupSuccess();

    void onSetupFailed(String msg);

    void onHistoryPurchaseFound(Purchase purchase);

    void onHistoryConsumeSuccess();

    void onHistoryConsumeFailed(String msg);

    void onSkuDetailsQueried();

    void onSkuQueryFailed(String msg);

    void onPurchaseSuccess(Purchase purchase, String orderNum);

    void onPurchaseCanceled();

    void onPurchaseFailed(String msg);

    void onConsumeSuccess();

    void onConsumeFailed(String msg);
}
