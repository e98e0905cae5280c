/*
 * Turns a failed confirm call made while validating a subscription into a LineBillingSubsResult
 * tagged VALIDATE_SUBS. It logs the Failure and reports it through impl.neloDispatcher with the
 * purchase and order id. It passes the failure's status, resolved message and debug text through
 * unchanged.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.network.response.Failure

internal class ConfirmForValidateOnFailure(
    private val impl: LineBillingClientImpl,
    private val purchase: Purchase,
    private val lineBillingOrderId: String
) {

    suspend operator fun invoke(failure: Failure): LineBillingSubsResult {
        Logger.e("validateSubscription fail: $failure")
        impl.neloDispatcher.confirmForValidateFailure(purchase, lineBillingOrderId)
        return LineBillingSubsResult(
            lineBillingResponseStep = LineBillingResponseStep.VALIDATE_SUBS,
            lineBillingResponseStatus = failure.lineBillingResponseStatus,
            lineBillingMessage = impl.idToString(failure.lineBillingMessageId),
            lineBillingDebugMessage = failure.lineBillingDebugMessage
        )
    }
}
