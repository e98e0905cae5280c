/*
 * Outcome codes carried by every billing result the client hands back.
 */
package com.linecorp.billing.google.api

/**
 * How a billing step ended; only SUCCESS is a success.
 */
enum class LineBillingResponseStatus {
    SUCCESS,
    FAILURE,
    CANCEL,
    NETWORK_ERROR,
    SERVER_ERROR,
    INTERNAL_ERROR
}
