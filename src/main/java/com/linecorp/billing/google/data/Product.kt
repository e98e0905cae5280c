/*
 * Value holder for one purchase's status, order ID, state, SKU and message.
 */
package com.linecorp.billing.google.data

data class Product @JvmOverloads constructor(
    val status: String,
    val googleOrderId: String,
    val purchaseState: String,
    val sku: String,
    val msg: String = ""
)
