/*
 * Handles a failed purchase-confirm call: it logs the failure, reports it through
 * impl.neloDispatcher, then builds a PURCHASE_CONFIRM LineBillingPurchaseResult from the Failure
 * and hands it to impl.toss. Unlike the subscription handlers, invoke is not suspending and
 * returns nothing, so impl.toss is its only way of delivering the outcome.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingPurchaseResult
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.network.response.Failure

internal class ConfirmPurchaseOnFailure(
    /**
     * 결과 전달과 NELO 로그에 사용되는 [LineBillingClientImpl] 객체
     */
    private val impl: LineBillingClientImpl,

    /**
     * NELO 로그에 사용되는 [Purchase]
     */
    private val purchase: Purchase?,

    /**
     * LINE Billing 주문 고유값
     */
    private val lineBillingOrderId: String,

    /**
     * 결과에 담아 전달되는 사용자 데이터
     */
    private val userData: String?

) {

    operator fun invoke(failure: Failure) {
        Logger.e("confirm fail: $failure")
        impl.neloDispatcher.confirmPurchaseFailure(purchase, lineBillingOrderId)
        // A null purchase leaves orderId and sku null, and a null userData becomes an empty
        // string.
        val result = LineBillingPurchaseResult(
            lineBillingResponseStep = LineBillingResponseStep.PURCHASE_CONFIRM,
            lineBillingResponseStatus = failure.lineBillingResponseStatus,
            lineBillingMessage = impl.idToString(failure.lineBillingMessageId),
            lineBillingDebugMessage = failure.lineBillingDebugMessage,
            orderId = purchase?.orderId,
            sku = purchase?.sku,
            userData = userData.orEmpty()
        )
        impl.toss(result)
    }
}
