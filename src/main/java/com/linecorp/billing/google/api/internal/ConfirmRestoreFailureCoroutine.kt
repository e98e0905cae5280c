/*
 * Turns a failed restore confirmation into a restore result at the RESTORE_CONFIRM step. Before
 * building it, the code logs the failure and reports the order id to neloDispatcher.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.network.response.Failure

internal class ConfirmRestoreFailureCoroutine (
    private val client: LineBillingClientImpl,
    private val lineBillingOrderId: String
) {
    suspend operator fun invoke(failure: Failure): LineBillingRestoreResult {
        Logger.e("confirmRestore failed: $failure")
        client.neloDispatcher.confirmForRestoreFailure(lineBillingOrderId)
        // The status and debug message are copied from the failure unchanged. Its message id is
        // turned into text through client.idToString.
        return LineBillingRestoreResult(
            LineBillingResponseStep.RESTORE_CONFIRM,
            failure.lineBillingResponseStatus,
            client.idToString(failure.lineBillingMessageId),
            failure.lineBillingDebugMessage
        )
    }
}
