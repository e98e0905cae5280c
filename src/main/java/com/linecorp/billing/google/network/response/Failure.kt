/*
 * Holds why a billing call failed, as a status, a message id and debug text.
 */
package com.linecorp.billing.google.network.response

import com.linecorp.billing.google.api.LineBillingResponseStatus

data class Failure(
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val lineBillingMessageId: Int,
    val lineBillingDebugMessage: String
)
