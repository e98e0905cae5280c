/*
 * Turns a cancel-subscription response DTO into a LineBillingSubsResult tagged with the
 * CANCEL_SUBS step. The DTO goes to impl.neloDispatcher before it is checked, so both outcomes are
 * recorded. isSuccess() then picks a SUCCESS result with the cancel message or a FAILURE result.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.network.dto.CancelSubsResDto

internal class CancelSubscriptionOnSuccess(
    private val impl: LineBillingClientImpl,
    private val subscriptionInfo: SubscriptionInfo,
    private val lineBillingOrderId: String
) {

    suspend operator fun invoke(dto: CancelSubsResDto): LineBillingSubsResult {
        impl.neloDispatcher.cancelSubsSuccess(dto, subscriptionInfo.purchase, lineBillingOrderId)

        // A response that arrives but reports failure still yields FAILURE, with the try-again
        // message and the whole DTO in the debug text. The success result sets no debug message.
        return if (dto.isSuccess()) {
            Logger.i("cancelSubscription success: $dto")
            LineBillingSubsResult(
                lineBillingResponseStep = LineBillingResponseStep.CANCEL_SUBS,
                lineBillingResponseStatus = LineBillingResponseStatus.SUCCESS,
                lineBillingMessage = impl.idToString(R.string.line_billing_google_purchase_cancel)
            )
        } else {
            Logger.e("cancelSubscription fail: $dto")
            LineBillingSubsResult(
                lineBillingResponseStep = LineBillingResponseStep.CANCEL_SUBS,
                lineBillingResponseStatus = LineBillingResponseStatus.FAILURE,
                lineBillingMessage = impl.idToString(R.string.line_billing_google_try_again),
                lineBillingDebugMessage = "Cancel subscription failed: $dto"
            )
        }
    }
}
