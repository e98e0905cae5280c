/*
 * Turns a restore confirmation response into a restore result at the RESTORE_CONFIRM step. The
 * isSuccess flag alone chooses between a SUCCESS result and a FAILURE result. Each result's
 * message comes from a string resource resolved by client.idToString.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto

internal class ConfirmRestoreSuccessCoroutine (
    private val client: LineBillingClientImpl,
    private val lineBillingOrderId: String
) {
    suspend operator fun invoke(confirmRestoreResDto: ConfirmRestoreResDto): LineBillingRestoreResult {
        // This runs before the isSuccess check, so neloDispatcher receives the response and order
        // id whether the confirmation succeeded or failed.
        client.neloDispatcher.confirmForRestoreSuccess(confirmRestoreResDto, lineBillingOrderId)
        return if (confirmRestoreResDto.isSuccess) {
            Logger.i("confirmRestore success: $confirmRestoreResDto")
            // On success the debug message is empty and the products come straight from the
            // response.
            LineBillingRestoreResult(
                LineBillingResponseStep.RESTORE_CONFIRM,
                LineBillingResponseStatus.SUCCESS,
                client.idToString(R.string.line_billing_google_restore_success),
                "",
                confirmRestoreResDto.products
            )
        }
        else {
            Logger.e("confirmRestore failed: $confirmRestoreResDto")
            // The failure result passes no products argument. Its debug message embeds the
            // response's string form, so the response that failed can be seen from the result
            // alone.
            LineBillingRestoreResult(
                LineBillingResponseStep.RESTORE_CONFIRM,
                LineBillingResponseStatus.FAILURE,
                client.idToString(R.string.line_billing_google_restore_fail),
                "Restore confirmation failed: $confirmRestoreResDto"
            )
        }
    }
}
