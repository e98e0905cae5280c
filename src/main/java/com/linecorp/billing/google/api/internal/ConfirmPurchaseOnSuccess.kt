/*
 * Handles a purchase-confirm response by reporting the DTO through impl.neloDispatcher and then
 * branching on isSuccess. A success tosses a SUCCESS result unless the error code marks the order
 * as already processed, then calls onConfirmSuccess in either case. A failure tosses a FAILURE
 * result and never calls onConfirmSuccess.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Constants.ServerErrorCode
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingPurchaseResult
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.network.dto.ConfirmResDto

internal class ConfirmPurchaseOnSuccess(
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
    private val userData: String?,

    /**
     * Confirm을 성공했을 시 호출되는 콜백
     */
    private val onConfirmSuccess: () -> Unit

) {

    operator fun invoke(dto: ConfirmResDto) {
        // Reporting comes before the isSuccess check, so every response is recorded.
        impl.neloDispatcher.confirmPurchaseSuccess(dto, purchase, lineBillingOrderId)
        if (dto.isSuccess) {
            Logger.i("confirm success: $dto")
            // 아래 오류 코드일 때는 결과를 전달하지 않고 성공 콜백만 호출
            if (dto.errorCode != ServerErrorCode.ALREADY_PROCESSED_ORDER_INAPP && dto.errorCode != ServerErrorCode.ALREADY_PROCESSED_ORDER_SUBS) {
                // The success result has an empty debug message. As in the failure branch, a null
                // purchase leaves orderId and sku null and a null userData becomes empty.
                val result = LineBillingPurchaseResult(
                    lineBillingResponseStep = LineBillingResponseStep.PURCHASE_CONFIRM,
                    lineBillingResponseStatus = LineBillingResponseStatus.SUCCESS,
                    lineBillingMessage = impl.idToString(R.string.line_billing_google_purchase_success),
                    lineBillingDebugMessage = "",
                    orderId = purchase?.orderId,
                    sku = purchase?.sku,
                    userData = userData.orEmpty()
                )
                impl.toss(result)
            }

            // This runs after impl.toss, when toss is called at all.
            onConfirmSuccess()
        } else {
            Logger.e("confirm fail: $dto")
            // This result uses the purchase-fail message, not a try-again message, and puts the
            // whole DTO in the debug text.
            val result = LineBillingPurchaseResult(
                lineBillingResponseStep = LineBillingResponseStep.PURCHASE_CONFIRM,
                lineBillingResponseStatus = LineBillingResponseStatus.FAILURE,
                lineBillingMessage = impl.idToString(R.string.line_billing_google_purchase_fail),
                lineBillingDebugMessage = "Purchase confirmation failed: $dto",
                orderId = purchase?.orderId,
                sku = purchase?.sku,
                userData = userData.orEmpty()
            )
            impl.toss(result)
        }
    }
}
