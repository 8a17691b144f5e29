package com.android.billingclient.api;

/** Stand-in for the Play billing client (not available here): told when the connection is made. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
