/*
 * Turns a failed cancel-subscription call into a LineBillingSubsResult. It logs the Failure,
 * reports it through impl.neloDispatcher with the purchase and LINE Billing order id, and copies
 * the failure's status and debug message into the result.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.network.response.Failure

internal class CancelSubscriptionOnFailure(
    private val impl: LineBillingClientImpl,
    private val subscriptionInfo: SubscriptionInfo,
    private val lineBillingOrderId: String
) {
    suspend operator fun invoke(failure: Failure): LineBillingSubsResult {
        Logger.e("cancelSubscription fail: $failure")
        impl.neloDispatcher.cancelSubsFailure(subscriptionInfo.purchase, lineBillingOrderId)
        // The step is always CANCEL_SUBS, and the user-facing message is resolved from the
        // failure's message id through impl.idToString.
        return LineBillingSubsResult(
            lineBillingResponseStep = LineBillingResponseStep.CANCEL_SUBS,
            lineBillingResponseStatus = failure.lineBillingResponseStatus,
            lineBillingMessage = impl.idToString(failure.lineBillingMessageId),
            lineBillingDebugMessage = failure.lineBillingDebugMessage
        )
    }
}
