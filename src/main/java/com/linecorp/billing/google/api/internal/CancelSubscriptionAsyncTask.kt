/*
 * Runs the cancellation through impl.cancelSubscription in the caller's coroutine context, then
 * hands the LineBillingSubsResult to the listener on the main dispatcher.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.data.SubscriptionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CancelSubscriptionAsyncTask(
    private val impl: LineBillingClientImpl,
    private val subscriptionInfo: SubscriptionInfo,
    private val cancelResultListener: (result: LineBillingSubsResult) -> Unit
) {
    suspend operator fun invoke() {
        val result = impl.cancelSubscription(subscriptionInfo)
        // The listener runs on the main thread whichever dispatcher invoke was launched from.
        withContext(Dispatchers.Main) {
            cancelResultListener(result)
        }
    }
}
