/*
 * Holds a subscription call's step and status, plus messages that default to empty strings.
 */
package com.linecorp.billing.google.api

data class LineBillingSubsResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val lineBillingMessage: String = "",
    val lineBillingDebugMessage: String = ""
) {
    /**
     * Only the status decides success; the step is ignored.
     */
    fun isSuccess() = lineBillingResponseStatus == LineBillingResponseStatus.SUCCESS
}
