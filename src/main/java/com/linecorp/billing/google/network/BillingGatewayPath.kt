package com.linecorp.billing.google.network

internal enum class BillingGatewayPath(val productType: String, val confirm: String) {
    INAPP(productType = "inapp", confirm = "/purchase/%s/confirm"),
    SUBS(productType = "subs", confirm = "/subscription/%s/confirm");

    companion object {
        /**
         * Any unmatched product type, including an empty string, falls back to INAPP.
         */
        fun get(productType: String): BillingGatewayPath = values().find { it.productType == productType } ?: INAPP
    }
}
