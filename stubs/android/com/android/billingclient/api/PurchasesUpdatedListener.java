package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing client (not available here): the end of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
