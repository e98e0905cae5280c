/*
 * Holds a restore confirm response that adds a redirect URL and restored products, which default
 * to an empty list.
 */
package com.linecorp.billing.google.network.dto

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.data.Product

data class ConfirmRestoreResDto(
    val status: String,
    val errorCode: String = "",
    val msg: String = "",
    val redirectUrl: String = "",
    val returnParam: String = "",
    val level: String = "",
    val retriable: Boolean = false,
    val products: List<Product> = emptyList()
) {
    /**
     * Uses the same exact status match as the cancel and confirm responses.
     */
    val isSuccess: Boolean
        get() = status == Constants.Network.FIELD_STATUS_SUCCESS
}
