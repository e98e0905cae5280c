/*
 * Groups an error code and message with the related purchase and order id, all nullable.
 */
package com.linecorp.billing.google.data.internal

import com.android.billingclient.api.Purchase

data class NeloInfo(
    val errorCode: String? = null,
    val errorMsg: String? = null,
    val purchase: Purchase? = null,
    val lineBillingOrderId: String? = null
)
