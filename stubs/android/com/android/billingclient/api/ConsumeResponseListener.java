package com.android.billingclient.api;

/** Stand-in for the Play billing client (not available here): the answer to a consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
