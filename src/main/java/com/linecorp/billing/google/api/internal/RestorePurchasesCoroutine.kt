/*
 * Restores purchases for the given purchase info through the client and delivers the result to the
 * listener on the main dispatcher.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.data.PurchaseInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RestorePurchasesCoroutine (
    private val client: LineBillingClientImpl,
    private val purchaseInfo: PurchaseInfo,
    private val restoreResultListener: (billingResult: LineBillingRestoreResult) -> Unit
) {
    suspend operator fun invoke() {
        val lineBillingRestoreResult = client.restorePurchases(purchaseInfo)
        // The restore runs in the caller's coroutine context. Only the listener call is switched
        // to Dispatchers.Main.
        withContext(Dispatchers.Main) {
            restoreResultListener.invoke(lineBillingRestoreResult)
        }
    }
}
