/*
 * Passes a prebuilt purchase result to its listener when invoked, in the caller's coroutine
 * context.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.api.LineBillingPurchaseResult

internal class TossListenerCoroutine (
    private val listener: (billingResult: LineBillingPurchaseResult) -> Unit,
    private val result: LineBillingPurchaseResult
) {
    suspend operator fun invoke() {
        listener.invoke(result)
    }
}
