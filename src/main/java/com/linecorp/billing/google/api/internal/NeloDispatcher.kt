/*
 * Turns billing outcomes into error reports sent to the billing gateway's error log. Each public
 * method receives the result of one store or server step, decides whether that step failed, picks
 * an error code and message, and hands a NeloInfo to send. send logs the report and posts it on an
 * IO coroutine without waiting. The methods named ...Failure, cancelSubsPrepare and the
 * handlePurchased methods always report, while the others report only on a bad result. Flags in
 * LineBillingTestConfig.Nelo force a report even on success, and the message then starts with the
 * tag from getTag.
 */
package com.linecorp.billing.google.api.internal

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.linecorp.billing.google.Constants.NeloErrorCode
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.api.LineBillingTestConfig
import com.linecorp.billing.google.data.internal.NeloInfo
import com.linecorp.billing.google.network.BillingGateway
import com.linecorp.billing.google.network.BillingGatewayBase
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import com.linecorp.billing.google.network.dto.ConfirmResDto
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NeloDispatcher(
    private val billingGateway: BillingGateway,
    private val isLineApp: Boolean
) {
    fun purchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?) {
        // && binds tighter than ||, so this reads (not OK and not ITEM_ALREADY_OWNED and not
        // USER_CANCELED) or the test flag. For example, USER_CANCELED normally reports nothing,
        // but with storeUpdated set it is reported as STORE_ETC_ERROR through the else branch.
        if (billingResult.responseCode != BillingResponseCode.OK &&
            billingResult.responseCode != BillingResponseCode.ITEM_ALREADY_OWNED &&
            billingResult.responseCode != BillingResponseCode.USER_CANCELED ||
            LineBillingTestConfig.Nelo.storeUpdated
        ) {

            // Maps the store code to a report code. Timeouts are response errors, and disconnected
            // or unavailable service are request errors. Any unlisted code falls to
            // STORE_ETC_ERROR, including OK when the test flag forces a report.
            val lineErrorCode = when (billingResult.responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> NeloErrorCode.STORE_PURCHASE_RESPONSE_ERROR
                BillingResponseCode.SERVICE_DISCONNECTED,
                BillingResponseCode.SERVICE_UNAVAILABLE -> NeloErrorCode.STORE_PURCHASE_REQUEST_ERROR
                BillingResponseCode.ITEM_UNAVAILABLE,
                BillingResponseCode.ERROR -> NeloErrorCode.STORE_PURCHASE_ERROR
                else -> NeloErrorCode.STORE_ETC_ERROR
            }

            val testTag = getTag(LineBillingTestConfig.Nelo.storeUpdated)
            // Sends one report per purchase. An empty list sends nothing, while null sends a
            // single report with no purchase.
            if (purchases != null) {
                purchases.forEach {
                    send(NeloInfo(lineErrorCode,
                        "${testTag}purchase failed", it))
                }
            } else {
                send(NeloInfo(lineErrorCode, "${testTag}purchase failed"))
            }
        }
    }

    fun querySkuDetails(billingResult: BillingResult) {
        queryCommon(billingResult,NeloErrorCode.STORE_ETC_ERROR,"querySkuDetailsAsync() failed")
    }

    fun queryPurchases(billingResult: BillingResult) {
        queryCommon(billingResult, NeloErrorCode.STORE_QUERY_REQUEST_ERROR,"queryPurchases() failed")
    }

    /**
     * Shared by both query reports, which differ only in code and message and both use the
     * storeQuery test flag.
     */
    private fun queryCommon(billingResult: BillingResult, lineErrorCode: String, message: String) {
        if (billingResult.responseCode != BillingResponseCode.OK
            || LineBillingTestConfig.Nelo.storeQuery
        ) {
            val testTag = getTag(LineBillingTestConfig.Nelo.storeQuery)
            send(NeloInfo(lineErrorCode, "$testTag$message"))
        }
    }

    fun handlePurchasedLegacy(purchase: Purchase) {
        send(NeloInfo(NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
            "Developer payload parsing failed!", purchase))
    }
    fun handlePurchasedInvalid(purchase: Purchase) {
        // This is the only handlePurchased report that passes an order id, and it is fixed to
        // "Unknown".
        send(NeloInfo(NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
            "Invalid purchase, both payload and orderId are empty",
            purchase, "Unknown"))
    }
    fun handlePurchasedNormal(purchase: Purchase) {
        send(NeloInfo(NeloErrorCode.BGW_CONFIRM_REQUEST_ERROR,
            "OrderId is empty!", purchase))
    }

    /**
     * Reports only when the server's response marks the confirm as unsuccessful, and uses the
     * server's own message. confirmPurchaseFailure is the unconditional counterpart.
     */
    fun confirmPurchaseSuccess(resDto: ConfirmResDto,
                               purchase: Purchase?,
                               lineBillingOrderId: String) {
        if (!resDto.isSuccess || LineBillingTestConfig.Nelo.confirmPurchase) {
            val testTag = getTag(LineBillingTestConfig.Nelo.confirmPurchase)
            send(NeloInfo(NeloErrorCode.BGW_CONFIRM_ERROR,
                "$testTag${resDto.msg}", purchase, lineBillingOrderId))
        }
    }
    fun confirmPurchaseFailure(purchase: Purchase?, lineBillingOrderId: String) {
        send(NeloInfo(NeloErrorCode.BGW_CONFIRM_RESPONSE_ERROR,
            "Purchase confirm request failed", purchase, lineBillingOrderId))
    }

    /**
     * Consume and acknowledge failures share ACKNOWLEDGE_ERROR and the storeConsumeOrAck flag, so
     * only the message tells them apart. The order id may be null here.
     */
    fun consumeConsumable(billingResult: BillingResult,
                          purchase: Purchase,
                          lineBillingOrderId: String?) {
        if (billingResult.responseCode != BillingResponseCode.OK ||
            LineBillingTestConfig.Nelo.storeConsumeOrAck) {
            val testTag = getTag(LineBillingTestConfig.Nelo.storeConsumeOrAck)
            send(NeloInfo(NeloErrorCode.ACKNOWLEDGE_ERROR, "${testTag}consumeAsync() failed",
                purchase, lineBillingOrderId))
        }
    }
    fun ackNonConsumable(billingResult: BillingResult,
                         purchase: Purchase,
                         lineBillingOrderId: String?) {
        if (billingResult.responseCode != BillingResponseCode.OK ||
            LineBillingTestConfig.Nelo.storeConsumeOrAck) {
            val testTag = getTag(LineBillingTestConfig.Nelo.storeConsumeOrAck)
            send(NeloInfo(NeloErrorCode.ACKNOWLEDGE_ERROR, "${testTag}acknowledgePurchase() failed",
                purchase, lineBillingOrderId))
        }
    }

    fun cancelSubsPrepare(purchase: Purchase) {
        send(NeloInfo(NeloErrorCode.BGW_SUBS_CANCEL_REQUEST_ERROR, "Invalid orderId", purchase))
    }
    fun cancelSubsSuccess(resDto: CancelSubsResDto,
                          purchase: Purchase,
                          lineBillingOrderId: String) {
        if (!resDto.isSuccess() || LineBillingTestConfig.Nelo.cancelSubscription) {
            val testTag = getTag(LineBillingTestConfig.Nelo.cancelSubscription)
            send(NeloInfo(NeloErrorCode.BGW_SUBS_CANCEL_ERROR, "${testTag}Cancel subscription failed",
                purchase, lineBillingOrderId))
        }
    }
    fun cancelSubsFailure(purchase: Purchase,
                          lineBillingOrderId: String) {
        send(NeloInfo(NeloErrorCode.BGW_SUBS_CANCEL_RESPONSE_ERROR,
            "Cancel subscription request failed", purchase, lineBillingOrderId))
    }

    fun confirmForRestoreSuccess(resDto: ConfirmRestoreResDto,
                                 lineBillingOrderId: String) {
        if (!resDto.isSuccess || LineBillingTestConfig.Nelo.confirmForRestore) {
            val testTag = getTag(LineBillingTestConfig.Nelo.confirmForRestore)
            // The named argument skips purchase, so restore reports carry only the order id.
            send(NeloInfo(NeloErrorCode.BGW_ETC_ERROR,
            "${testTag}Restore confirm failed", lineBillingOrderId = lineBillingOrderId))
        }
    }

    fun confirmForRestoreFailure(lineBillingOrderId: String) {
        send(NeloInfo(NeloErrorCode.BGW_ETC_ERROR,
            "Restore confirm request failed", lineBillingOrderId = lineBillingOrderId))
    }

    fun confirmForValidateSuccess(resDto: ConfirmResDto,
                                  purchase: Purchase,
                                  lineBillingOrderId: String
    ) {
        if (!resDto.isSuccess || LineBillingTestConfig.Nelo.confirmForValidate) {
            val testTag = getTag(LineBillingTestConfig.Nelo.confirmForValidate)
            send(NeloInfo(NeloErrorCode.BGW_ETC_ERROR,
                "${testTag}Subs validation confirm failed",
                purchase, lineBillingOrderId))
        }
    }

    fun confirmForValidateFailure(purchase: Purchase, lineBillingOrderId: String) {
        send(NeloInfo(NeloErrorCode.BGW_ETC_ERROR,
            "Subs validation confirm request failed",
            purchase, lineBillingOrderId))
    }

    /**
     * Creates a new scope for each report and does not wait, so the caller returns at once and
     * reports may reach the gateway in any order. BillingGatewayBase.getForLog picks the log
     * target from isLineApp.
     */
    private fun send(info: NeloInfo) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.e("$info")
            billingGateway.errorLog(
                BillingGatewayBase.getForLog(isLineApp),
                HttpRequestBodyComposer.errorLogData(info)
            )
        }
    }

    /**
     * Returns an empty string when the flag is off, so normal messages carry no prefix.
     */
    private fun getTag(flag: Boolean) =  if (flag) TEST_TAG else ""

    companion object {
        private const val TEST_TAG = "[NeloTest]:"
    }
}
