/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt): the latest purchase of a product, as the store last saw it.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    public PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
