/*
 * Holds a confirm response; omitted fields default to empty strings, and retriable defaults to
 * false.
 */
package com.linecorp.billing.google.network.dto

import com.linecorp.billing.google.Constants

data class ConfirmResDto(
        val status: String,
        val errorCode: String = "",
        val msg: String = "",
        val returnParam: String = "",
        val level: String = "",
        val retriable: Boolean = false
) {
    /**
     * Recomputed from status on every read.
     */
    val isSuccess: Boolean
        get() = status == Constants.Network.FIELD_STATUS_SUCCESS
}
