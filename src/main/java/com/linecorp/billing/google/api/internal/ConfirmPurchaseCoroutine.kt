/*
 * Confirms a purchase with the billing gateway and hands the outcome to a success or failure
 * handler. Both handlers are built from the same purchase, order id and user data.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer

internal class ConfirmPurchaseCoroutine (
    val client: LineBillingClientImpl,
    val productType: String,
    val lineBillingOrderId: String,
    val purchase: Purchase,
    val iabVersion: String,
    val userData: String,
    val onConfirmSuccess: () -> Unit
) {
    suspend operator fun invoke() {
        val confirmRequestDto = HttpRequestBodyComposer.confirmPurchaseData(purchase, iabVersion)
        // The request body is built from the purchase and iabVersion. Only the success handler
        // receives onConfirmSuccess, and handleResult is given both handlers as invoke references.
        client.billingGateway.confirm(productType, lineBillingOrderId, confirmRequestDto).handleResult(
            ConfirmPurchaseOnSuccess(client, purchase, lineBillingOrderId, userData, onConfirmSuccess)::invoke,
            ConfirmPurchaseOnFailure(client, purchase, lineBillingOrderId, userData)::invoke
        )
    }
}
