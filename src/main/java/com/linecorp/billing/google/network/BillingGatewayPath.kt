/*
 * Maps a Play Billing product type to the server path used to confirm purchases of that type.
 */
package com.linecorp.billing.google.network

import com.android.billingclient.api.BillingClient
import com.linecorp.billing.google.Constants

internal enum class BillingGatewayPath(val productType: String, val confirm: String) {
    INAPP(productType = BillingClient.SkuType.INAPP, confirm = Constants.ServerPath.CONFIRM_INAPP),
    SUBS(productType = BillingClient.SkuType.SUBS, confirm = Constants.ServerPath.CONFIRM_SUBS);

    companion object {
        /**
         * Compares the type string with each entry; any type other than the subs or in-app one
         * resolves to INAPP.
         */
        fun get(productType: String): BillingGatewayPath = values().find { it.productType == productType } ?: INAPP
    }
}
