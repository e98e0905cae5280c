/*
 * Turns a confirm response received while validating a subscription into a VALIDATE_SUBS
 * LineBillingSubsResult. The DTO is reported through impl.neloDispatcher first, whatever it
 * contains, and isSuccess then selects the result.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.network.dto.ConfirmResDto

internal class ConfirmForValidateOnSuccess(
    private val impl: LineBillingClientImpl,
    private val purchase: Purchase,
    private val lineBillingOrderId: String
) {
    suspend operator fun invoke(dto: ConfirmResDto): LineBillingSubsResult {
        impl.neloDispatcher.confirmForValidateSuccess(dto, purchase, lineBillingOrderId)

        // The success result carries only step and status, with no user message or debug text.
        return if (dto.isSuccess) {
            Logger.i("validateSubscription success: $dto")
            LineBillingSubsResult(
                lineBillingResponseStep = LineBillingResponseStep.VALIDATE_SUBS,
                lineBillingResponseStatus = LineBillingResponseStatus.SUCCESS
            )
        } else {
            // A delivered response whose isSuccess is false is still a FAILURE. It is shown with
            // the try-again message and has the DTO in the debug text.
            Logger.e("validateSubscription fail: $dto")
            LineBillingSubsResult(
                lineBillingResponseStep = LineBillingResponseStep.VALIDATE_SUBS,
                lineBillingResponseStatus = LineBillingResponseStatus.FAILURE,
                lineBillingMessage = impl.idToString(R.string.line_billing_google_try_again),
                lineBillingDebugMessage = "validateSubscription failed: $dto"
            )
        }
    }

}
