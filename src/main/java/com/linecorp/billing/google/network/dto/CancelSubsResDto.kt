/*
 * Holds the result of a subscription cancel call; fields the response omits default to empty
 * strings.
 */
package com.linecorp.billing.google.network.dto

import com.linecorp.billing.google.Constants

data class CancelSubsResDto(
    val status: String,
    val errorCode: String = "",
    val msg: String = "",
    val orderId: String = "",
) {
    fun isSuccess(): Boolean {
        // Exact, case-sensitive match on the shared success value.
        return status == Constants.Network.FIELD_STATUS_SUCCESS
    }
}
