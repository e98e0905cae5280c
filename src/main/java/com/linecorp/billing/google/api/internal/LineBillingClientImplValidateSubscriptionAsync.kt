/*
 * Validates the subscription for a SKU, then passes the result to a listener on the main
 * dispatcher.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.api.LineBillingSubsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LineBillingClientImpl.validateSubscriptionAndNotify(
    sku: String,
    validateResultListener: (LineBillingSubsResult) -> Unit
) {
    val result = validateSubscription(sku)
    // Only the listener call switches to Dispatchers.Main; validation runs in the caller's
    // coroutine context.
    withContext(Dispatchers.Main) {
        validateResultListener.invoke(result)
    }
}
