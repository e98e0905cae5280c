/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
