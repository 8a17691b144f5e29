package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing client (not available here): the answer to a product query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
