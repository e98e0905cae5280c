/*
 * Builds the parameters and log text that billing network calls send to the server. The
 * purchase-related methods each return a string map with appStoreCode set to GOOGLE, ready to wrap
 * in HttpRequestBody as a form body. errorLogData instead returns a JSON string. Several fields
 * read ClientInfo and LineBillingTestConfig when called, so the output reflects their current
 * values.
 */
package com.linecorp.billing.google.network.request

import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingTestConfig
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.data.internal.ClientInfo
import com.linecorp.billing.google.data.internal.NeloInfo
import org.json.JSONException
import org.json.JSONObject

object HttpRequestBodyComposer {

    fun confirmPurchaseData(purchase: Purchase?, iabVersion: String = "4"): Map<String, String> {
        // A null purchase still yields every key, filled with the literal strings receipt and
        // signature.
        val paramMap = mutableMapOf("appStoreCode" to "GOOGLE",
                "receipt" to (purchase?.originalJson ?: "receipt"),
                "signature" to (purchase?.signature ?: "signature"),
                "iabVersion" to iabVersion)

        // ignoreReceipt is added only while virtual purchase testing is on; otherwise the key is
        // absent.
        if (LineBillingTestConfig.virtualPurchase) {
            paramMap["ignoreReceipt"] = "true"
        }
        return paramMap
    }

    fun cancelSubscriptionData(subsInfo: SubscriptionInfo): Map<String, String> {
        // A null reason is sent as an empty string rather than left out.
        return mapOf("userHash" to ClientInfo.userHash,
                "appStoreCode" to "GOOGLE",
                "receipt" to subsInfo.purchase.originalJson,
                "reason" to (subsInfo.reason ?: ""))
    }

    fun validateSubscriptionData(purchase: Purchase, iabVersion: String = "4"): Map<String, String> {
        return mapOf("appStoreCode" to "GOOGLE",
                "receipt" to purchase.originalJson,
                "signature" to purchase.signature,
                "iabVersion" to iabVersion)
    }

    fun confirmRestoreData(receiptList: List<String>, signatureList: List<String>): Map<String, String> {
        // Receipts and signatures are comma-joined and paired by position, so [r1, r2] with [s1,
        // s2] gives r1,r2 and s1,s2. iabVersion is fixed at 3 here, unlike the default 4 in the
        // other builders.
        return mapOf("appStoreCode" to "GOOGLE",
                "receipts" to receiptList.joinToString(","),
                "signatures" to signatureList.joinToString(","),
                "iabVersion" to "3")
    }

    fun errorLogData(neloInfo: NeloInfo): String {
        val logObj = JSONObject()
        // If a put throws JSONException, filling stops there, the error is logged, and the fields
        // added so far are still returned.
        try {
            logObj.put("appId", ClientInfo.appPackage)
            logObj.put("storeCode", "GOOGLE")
            logObj.put("orderId", neloInfo.lineBillingOrderId ?: "")
            logObj.put("userHash", ClientInfo.userHash)
            logObj.put("productId", neloInfo.purchase?.sku ?: "")
            logObj.put("receipt", neloInfo.purchase?.originalJson ?: "")
            logObj.put("errorCode", neloInfo.errorCode ?: "")
            logObj.put("errorMsg", neloInfo.errorMsg ?: "")
            // issueTime is epoch milliseconds taken when the log is built.
            logObj.put("issueTime", System.currentTimeMillis())

            val userAgent = JSONObject()
            userAgent.put("appVersion", ClientInfo.appVersion)
            userAgent.put("sdkVersion", ClientInfo.sdkVersion)
            userAgent.put("device", ClientInfo.device)
            userAgent.put("osVersion", ClientInfo.osVersion)

            // Client details are nested under userAgent instead of being flattened into the top
            // level.
            logObj.put("userAgent", userAgent)
        } catch (e: JSONException) {
            Logger.e("JSON exception: $e")
        }
        return logObj.toString()
    }
}
