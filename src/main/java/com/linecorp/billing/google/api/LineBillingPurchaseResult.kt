/*
 * Carries one purchase outcome: the step reached, its status, messages, and optional order id,
 * SKU, Play billing result and purchases.
 */
package com.linecorp.billing.google.api

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class LineBillingPurchaseResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val lineBillingMessage: String = "",
    val lineBillingDebugMessage: String = "",
    val orderId: String? = null,
    val sku: String? = null,
    val userData: String = "",
    val billingResult: BillingResult? = null,
    val purchases: List<Purchase>? = null
) {
    /**
     * Only the status is checked, so a result can count as success even when orderId, sku or
     * purchases are null.
     */
    fun isSuccess() = lineBillingResponseStatus == LineBillingResponseStatus.SUCCESS
}
