package com.linecorp.billing.google.data

import com.linecorp.billing.google.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Developer Payload on LINE Billing Extension.
 *
 * Payloads whose IAB version is '2' (or which carry no IAB version) are not parsed.
 *
 * @property nhnOrderId is unique ID created by LINE Billing.
 * @property iabVersion is IAB version. ex) '2' or '3'
 * @property productType is product type. ex) 'inapp' or 'subs'
 * @property consumable is consume type.
 */
data class DeveloperPayload(
    val nhnOrderId: String = "",
    val iabVersion: String = IAB_VER_3,
    val productType: String = "",
    val consumable: Boolean = false
){

    companion object {

        private const val PAYLOAD_API_VERSION = "ver"
        private const val PAYLOAD_CONSUME = "consume"
        private const val PAYLOAD_ORDER_ID = "orderId"
        private const val PAYLOAD_PRODUCT_TYPE = "productType"
        private const val PAYLOAD_IAB_VERSION = "iabVer"
        private const val PAYLOAD_VERSION2 = 2
        private const val PAYLOAD_VERSION3 = 3
        private const val IAB_VER_2 = "2"
        private const val IAB_VER_3 = "3"

        /**
         * Returns null for IAB version '2' or a missing "iabVer", for an unknown "ver", and for
         * any JSON error, including a missing "ver" or "orderId".
         */
        fun from(payload: String): DeveloperPayload? = try {
            val json = JSONObject(payload)
            val apiVer = json.getInt(PAYLOAD_API_VERSION)
            val iabVer = json.optString(PAYLOAD_IAB_VERSION, IAB_VER_2)
            when(iabVer) {
                IAB_VER_2 -> null
                else -> when (apiVer) {
                    PAYLOAD_VERSION2 -> {
                        val orderId = json.getString(PAYLOAD_ORDER_ID)
                        val consume = json.optBoolean(PAYLOAD_CONSUME, false)
                        val productType = json.optString(PAYLOAD_PRODUCT_TYPE)
                        DeveloperPayload(orderId, iabVer, productType, consume)
                    }
                    PAYLOAD_VERSION3 -> {
                        val orderId = json.getString(PAYLOAD_ORDER_ID)
                        val consume = json.optBoolean(PAYLOAD_CONSUME, false)
                        // Unlike "ver" 2, "ver" 3 needs "productType": getString throws when it is
                        // absent, so the payload parses to null.
                        val productType = json.getString(PAYLOAD_PRODUCT_TYPE)
                        DeveloperPayload(orderId, iabVer, productType, consume)
                    }
                    else -> null
                }
            }

        } catch(e: JSONException) {
            // An empty payload also fails to parse, but is returned as null without a log line.
            if (payload.isNotEmpty()) {
                Logger.e("DeveloperPayload parsing failed. Payload : $payload")
            }
            null
        }

    }

}
