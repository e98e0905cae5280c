/*
 * Holds a restore outcome: the step and status reached, optional messages defaulting to empty, and
 * a nullable list whose products may themselves be null.
 */
package com.linecorp.billing.google.api

import com.linecorp.billing.google.data.Product

data class LineBillingRestoreResult(
    val lineBillingResponseStep: LineBillingResponseStep,
    val lineBillingResponseStatus: LineBillingResponseStatus,
    val lineBillingMessage: String = "",
    val lineBillingDebugMessage: String = "",
    val products: List<Product?>? = null,
) {
    /**
     * Success depends on the status alone; the step, messages and products are not checked.
     */
    fun isSuccess() = lineBillingResponseStatus == LineBillingResponseStatus.SUCCESS
}
