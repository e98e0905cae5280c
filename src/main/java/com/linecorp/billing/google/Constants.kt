/*
 * Holds the fixed strings and numbers the billing client shares: gateway base addresses, request
 * path templates, gateway error codes, JSON field names, HTTP settings and log error codes.
 * Everything here is compile-time constant, and the object is internal to the module.
 */
package com.linecorp.billing.google

internal object Constants {

    object ServerBase {
        const val GATEWAY_LINE_REAL = "https://primary-gateway.example"
        const val GATEWAY_LINE_BETA = "https://primary-gateway-beta.example"
        const val GATEWAY_3RD_PARTY_REAL = "https://partner-gateway.example"
        const val GATEWAY_3RD_PARTY_BETA = "https://partner-gateway-beta.example"
    }

    object ServerPath {
        /**
         * Each path below embeds this placeholder once, so it must be filled with a single
         * String.format argument; for example CONFIRM_INAPP with "abc" gives
         * "/purchase/abc/confirm".
         */
        const val FORMATTER = "%s"
        const val CONFIRM_INAPP = "/purchase/$FORMATTER/confirm"
        const val CONFIRM_RESTORE_INAPP = "/restore/$FORMATTER/confirm"
        const val CONFIRM_SUBS = "/subscription/$FORMATTER/confirm"
        const val CANCEL_SUBS = "/subscription/$FORMATTER/cancel"

        /**
         * Unlike the paths above, LOG has no placeholder and is used as is.
         */
        const val LOG = "/register/log"
    }

    object ServerErrorCode {
        /**
         * These codes are strings, so they must be compared as text against the errorCode field,
         * not as numbers.
         */
        const val ALREADY_PROCESSED_ORDER_INAPP = "12204007"
        const val ALREADY_PROCESSED_ORDER_SUBS = "12302005"
    }

    object Network {
        const val FIELD_STATUS = "status"
        /**
         * Success is the string "0", not the integer, so a status check has to compare text.
         */
        const val FIELD_STATUS_SUCCESS = "0"
        const val FIELD_MSG = "msg"
        const val FIELD_ORDER_ID = "orderId"
        const val FIELD_PRODUCTS = "products"
        const val FIELD_PRODUCT_ID = "productId"
        const val FIELD_PURCHASE_STATE = "purchaseState"
        const val FIELD_ERROR_CODE = "errorCode"
        const val FIELD_RETRIABLE = "retriable"
        const val FIELD_RETURN_PARAM = "returnParam"
        const val FIELD_ORIGINAL_ORDER_NO = "originalStoreOrderNo"
        const val FIELD_REDIRECT_URL = "redirectUrl"
        const val FIELD_LEVEL = "level"

        const val CONTENT_TYPE_FORM = "application/x-www-form-urlencoded"
        const val CONTENT_TYPE_TEXT = "text/plain"
        const val HTTP_METHOD_POST = "POST"
        /**
         * Evaluates to 15000.
         */
        const val CONNECTION_TIME_OUT = 15 * 1000
    }

    object NeloErrorCode {
        // STORE
        const val STORE_PURCHASE_REQUEST_ERROR = "L1_001"
        const val STORE_PURCHASE_RESPONSE_ERROR = "L1_002"
        const val STORE_PURCHASE_ERROR = "L1_003"
        const val STORE_QUERY_REQUEST_ERROR = "L1_004"
        const val STORE_ETC_ERROR = "L1_999"

        // BGW
        const val BGW_CONFIRM_REQUEST_ERROR = "L2_001"
        const val BGW_CONFIRM_RESPONSE_ERROR = "L2_002"
        const val BGW_CONFIRM_ERROR = "L2_003"
        const val BGW_SUBS_CANCEL_REQUEST_ERROR = "L2_004"
        const val BGW_SUBS_CANCEL_RESPONSE_ERROR = "L2_005"
        const val BGW_SUBS_CANCEL_ERROR = "L2_006"
        const val BGW_ETC_ERROR = "L2_999"

        // ACKNOWLEDGE
        const val ACKNOWLEDGE_ERROR = "L3_001"
    }

}
