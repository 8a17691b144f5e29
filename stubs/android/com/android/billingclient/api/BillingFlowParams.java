/*
 * Holds only sku details and an account id, unlike the Play billing class, which also takes other
 * flow options.
 */
package com.android.billingclient.api;

/** Stand-in for the Play billing client (not available here): what a purchase flow is for. */
public class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String accountId;

    private BillingFlowParams(SkuDetails skuDetails, String accountId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getAccountId() {
        return accountId;
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String accountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, accountId);
        }
    }
}
