/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt): the purchase to acknowledge.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No token check here. The real builder throws when the purchase token was never set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
