/*
 * Implements the billing client by chaining Google Play Billing calls with billing server calls,
 * reporting each step's BillingResult to neloDispatcher along the way. A purchase starts in
 * launchPurchase, returns through the proxy's purchases-updated callback into onPurchasesUpdated
 * and handlePurchased, is confirmed on an IO coroutine and is then consumed or acknowledged on
 * Play. Purchase outcomes reach the app through the listener given to setup, delivered by toss, so
 * setup must run before any purchase for its result to be seen.
 */
package com.linecorp.billing.google.api.internal

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingClient
import com.linecorp.billing.google.api.LineBillingPurchaseResult
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.api.LineBillingResponseStep
import com.linecorp.billing.google.api.LineBillingRestoreResult
import com.linecorp.billing.google.api.LineBillingSetupResult
import com.linecorp.billing.google.api.LineBillingSubsResult
import com.linecorp.billing.google.data.DeveloperPayload
import com.linecorp.billing.google.data.ProfileId
import com.linecorp.billing.google.data.PurchaseInfo
import com.linecorp.billing.google.data.SubscriptionInfo
import com.linecorp.billing.google.data.internal.ClientInfo
import com.linecorp.billing.google.network.BillingGateway
import com.linecorp.billing.google.network.BillingGatewayBase
import com.linecorp.billing.google.network.request.HttpRequestBodyComposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Google Play does the store's part through BillingClientProxy; the billing server confirms,
 * restores and validates or cancels subscriptions. A purchase's LINE Billing order id, type and
 * user data travel with it in its profile id (or, for older purchases, its developer payload).
 */
internal class LineBillingClientImpl(
    private val application: Application,
    isLineApp: Boolean,
    useTestServer: Boolean,
    showDebugLog: Boolean,
    debugLogTag: String
) : LineBillingClient {

    /**
     * The server base is picked from whether this runs in the LINE app and whether the test server
     * is wanted.
     */
    val billingGateway = BillingGateway(BillingGatewayBase.get(isLineApp, useTestServer))
    val neloDispatcher = NeloDispatcher(billingGateway, isLineApp)

    /**
     * Every purchases-updated callback from Play is routed to onPurchasesUpdated.
     */
    private val billingClientProxy = BillingClientProxy(application) { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }
    /**
     * A no-op until setup replaces it, so results produced before then are discarded.
     */
    private var purchaseResultListener: (LineBillingPurchaseResult) -> Unit = {}

    /**
     * Read from the proxy on every access rather than cached here.
     */
    override val googleBillingClient: BillingClient
        get() = billingClientProxy.billingClient

    init {
        Logger.show = showDebugLog
        // An empty tag keeps the logger's current one.
        if (debugLogTag.isNotEmpty()) Logger.tag = debugLogTag
        ClientInfo.init(application)
    }

    override fun setup(userHash: String, setupResultListener: (LineBillingSetupResult) -> Unit, purchaseResultListener: (LineBillingPurchaseResult) -> Unit) {
        // Stored globally in ClientInfo; changeUserHash later updates the same field.
        ClientInfo.userHash = userHash
        this.purchaseResultListener = purchaseResultListener
        billingClientProxy.setup(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.i("setup finished: ${billingResult.responseCode}")
                // Any code other than OK becomes FAILURE with the raw BillingResult attached.
                setupResultListener(
                    if (billingResult.responseCode == BillingResponseCode.OK) LineBillingSetupResult()
                    else LineBillingSetupResult(LineBillingResponseStatus.FAILURE, billingResult)
                )
            }

            // Nothing is reported to the app on disconnection.
            override fun onBillingServiceDisconnected() = Unit
        })
    }

    override fun querySkuDetailsAsync(skuType: String, skusList: List<String>, responseListener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skusList).build()
        // The result is reported to neloDispatcher before the caller's listener sees it.
        googleBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            neloDispatcher.querySkuDetails(billingResult)
            responseListener.onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    /**
     * Resumes once, from the async callback, with both values wrapped together; the caller
     * suspends until Play answers.
     */
    override suspend fun querySkuDetails(skuType: String, skusList: List<String>): SkuDetailsResult =
        suspendCoroutine { continuation ->
            querySkuDetailsAsync(skuType, skusList) { billingResult, skuDetailsList ->
                continuation.resume(SkuDetailsResult(billingResult, skuDetailsList))
            }
        }

    override fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo) {
        // Runs on the main dispatcher, where the billing flow is started over the given activity.
        CoroutineScope(Dispatchers.Main).launch {
            val skuDetailsResult = querySkuDetails(purchaseInfo.productType, listOf(purchaseInfo.sku))
            val skuDetails = skuDetailsResult.skuDetailsList?.firstOrNull()
            // No details for the sku, even after an OK query that returned none, means the query's
            // own result is reported; otherwise the launch result is.
            val billingResult = if (skuDetails == null) skuDetailsResult.billingResult else {
                val profileId = ProfileId.newBuilder(purchaseInfo.lineBillingOrderId)
                    .setConsumable(purchaseInfo.consumable)
                    .setProductType(purchaseInfo.productType)
                    .setUserData(purchaseInfo.userData)
                    .build()
                val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedProfileId(profileId)
                // Only an upgrade or downgrade sets an old sku, together with its purchase token.
                purchaseInfo.oldSku?.let { params.setOldSku(it, purchaseInfo.oldPurchaseToken) }
                googleBillingClient.launchBillingFlow(activity, params.build())
            }
            // Only a failed launch is reported here; a launched flow's outcome arrives later
            // through onPurchasesUpdated.
            if (skuDetails == null || billingResult.responseCode != BillingResponseCode.OK) {
                tossStoreResult(LineBillingResponseStatus.FAILURE, R.string.line_billing_google_purchase_fail, billingResult,
                    "launchPurchase failed: ${purchaseInfo.sku}")
            }
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        neloDispatcher.purchasesUpdated(billingResult, purchases)
        when (billingResult.responseCode) {
            // A null purchases list with OK handles nothing and reports nothing.
            BillingResponseCode.OK -> purchases?.forEach { handlePurchased(it) }
            BillingResponseCode.USER_CANCELED ->
                tossStoreResult(LineBillingResponseStatus.CANCEL, R.string.line_billing_google_purchase_cancel, billingResult)
            else -> tossStoreResult(LineBillingResponseStatus.FAILURE, R.string.line_billing_google_purchase_fail, billingResult)
        }
    }

    /**
     * Confirms the purchase with the server, then consumes or acknowledges it; a purchase without
     * an order id is logged and reported as failed.
     */
    private fun handlePurchased(purchase: Purchase) {
        val payload = DeveloperPayload.from(purchase.developerPayload)
        val profileId = ProfileId.from(purchase.accountIdentifiers?.obfuscatedProfileId)
        // The developer payload's order id wins; the profile id is only read when the payload
        // yields none.
        val lineBillingOrderId = payload?.nhnOrderId ?: profileId.getLineBillingOrderId()
        // The branches are checked in order: a non-empty payload that does not parse, no order id,
        // then an empty one; each is reported to neloDispatcher and falls through to the FAILURE
        // result below.
        when {
            purchase.developerPayload.isNotEmpty() && payload == null -> neloDispatcher.handlePurchasedLegacy(purchase)
            lineBillingOrderId == null -> neloDispatcher.handlePurchasedInvalid(purchase)
            lineBillingOrderId.isEmpty() -> neloDispatcher.handlePurchasedNormal(purchase)
            else -> {
                // Each value prefers the payload and falls back to the profile id, with "4" as
                // iabVersion when there is no payload.
                val consumable = payload?.consumable ?: profileId.isConsumable()
                val confirm = ConfirmPurchaseCoroutine(this, payload?.productType ?: profileId.getProductType(),
                    lineBillingOrderId, purchase, payload?.iabVersion ?: "4", profileId.getUserData()) {
                    consumeOrAcknowledge(purchase, consumable, lineBillingOrderId)
                }
                // The confirmation runs on the IO dispatcher, and return keeps this branch from
                // reaching the failure toss below.
                CoroutineScope(Dispatchers.IO).launch { confirm() }
                return
            }
        }
        // Reported at the PURCHASE_CONFIRM step with Play's order id and sku for tracing.
        toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_CONFIRM, LineBillingResponseStatus.FAILURE,
            idToString(R.string.line_billing_google_purchase_fail), "No LINE Billing order id", purchase.orderId, purchase.sku))
    }

    /**
     * Same precedence as handlePurchased, shared by validateSubscription and cancelSubscription.
     */
    private fun lineBillingOrderIdOf(purchase: Purchase): String? =
        DeveloperPayload.from(purchase.developerPayload)?.nhnOrderId
            ?: ProfileId.from(purchase.accountIdentifiers?.obfuscatedProfileId).getLineBillingOrderId()

    private fun consumeOrAcknowledge(purchase: Purchase, consumable: Boolean, lineBillingOrderId: String) {
        // A consumable is consumed so that it can be bought again; a non-consumable is
        // acknowledged once, and an already acknowledged one is left alone. Both results go only
        // to neloDispatcher.
        if (consumable) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            googleBillingClient.consumeAsync(params) { billingResult, _ ->
                neloDispatcher.consumeConsumable(billingResult, purchase, lineBillingOrderId)
            }
        } else if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            googleBillingClient.acknowledgePurchase(params) { billingResult ->
                neloDispatcher.ackNonConsumable(billingResult, purchase, lineBillingOrderId)
            }
        }
    }

    override fun confirmPurchase(purchaseInfo: PurchaseInfo) {
        // Lets the app rerun confirmation for a purchase it already holds; a null
        // purchaseToConfirm does nothing.
        purchaseInfo.purchaseToConfirm?.let { handlePurchased(it) }
    }

    override suspend fun restorePurchases(purchaseInfo: PurchaseInfo): LineBillingRestoreResult {
        // A null list from Play counts as no purchases, which still sends a restore request with
        // empty lists.
        val purchases = queryPurchases(purchaseInfo.productType).purchasesList.orEmpty()
        val lineBillingOrderId = purchaseInfo.lineBillingOrderId
        // The JSON and signature lists stay index-aligned because both are mapped from the same
        // purchases in the same order.
        val data = HttpRequestBodyComposer.confirmRestoreData(purchases.map { it.originalJson }, purchases.map { it.signature })
        // returnResult picks the success or failure handler; both are bound to the same order id.
        return billingGateway.confirmRestore(lineBillingOrderId, data).returnResult(
            ConfirmRestoreSuccessCoroutine(this, lineBillingOrderId)::invoke,
            ConfirmRestoreFailureCoroutine(this, lineBillingOrderId)::invoke
        )
    }

    override fun restorePurchasesAsync(purchaseInfo: PurchaseInfo, restoreResultListener: (LineBillingRestoreResult) -> Unit) {
        // Each call starts its own scope on the IO dispatcher; the listener receives the result
        // through RestorePurchasesCoroutine.
        CoroutineScope(Dispatchers.IO).launch { RestorePurchasesCoroutine(this@LineBillingClientImpl, purchaseInfo, restoreResultListener)() }
    }

    /**
     * The result is reported to neloDispatcher and returned unchanged.
     */
    override fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        googleBillingClient.queryPurchases(skuType).also { neloDispatcher.queryPurchases(it.billingResult) }

    override suspend fun validateSubscription(sku: String): LineBillingSubsResult {
        // The first subscription with a matching sku is used; none, or a null list, ends at
        // VALIDATE_SUBS with FAILURE and no server call.
        val purchase = queryPurchases(BillingClient.SkuType.SUBS).purchasesList?.find { it.sku == sku }
            ?: return LineBillingSubsResult(LineBillingResponseStep.VALIDATE_SUBS, LineBillingResponseStatus.FAILURE,
                idToString(R.string.line_billing_google_try_again), "No subscription to $sku")
        // A purchase without an order id is still validated, with an empty one.
        val lineBillingOrderId = lineBillingOrderIdOf(purchase).orEmpty()
        val data = HttpRequestBodyComposer.validateSubscriptionData(purchase)
        return billingGateway.confirm(BillingClient.SkuType.SUBS, lineBillingOrderId, data).returnResult(
            ConfirmForValidateOnSuccess(this, purchase, lineBillingOrderId)::invoke,
            ConfirmForValidateOnFailure(this, purchase, lineBillingOrderId)::invoke
        )
    }

    override fun validateSubscriptionAsync(sku: String, validateResultListener: (LineBillingSubsResult) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { validateSubscriptionAndNotify(sku, validateResultListener) }
    }

    override suspend fun cancelSubscription(subscriptionInfo: SubscriptionInfo): LineBillingSubsResult {
        val lineBillingOrderId = lineBillingOrderIdOf(subscriptionInfo.purchase)
        // Unlike validation, a missing or empty order id stops here before any server call.
        if (lineBillingOrderId.isNullOrEmpty()) {
            neloDispatcher.cancelSubsPrepare(subscriptionInfo.purchase)
            return LineBillingSubsResult(LineBillingResponseStep.CANCEL_SUBS, LineBillingResponseStatus.FAILURE,
                idToString(R.string.line_billing_google_try_again), "Invalid orderId")
        }
        val data = HttpRequestBodyComposer.cancelSubscriptionData(subscriptionInfo)
        return billingGateway.cancelSubscription(lineBillingOrderId, data).returnResult(
            CancelSubscriptionOnSuccess(this, subscriptionInfo, lineBillingOrderId)::invoke,
            CancelSubscriptionOnFailure(this, subscriptionInfo, lineBillingOrderId)::invoke
        )
    }

    override fun cancelSubscriptionAsync(subscriptionInfo: SubscriptionInfo, cancelResultListener: (LineBillingSubsResult) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { CancelSubscriptionAsyncTask(this@LineBillingClientImpl, subscriptionInfo, cancelResultListener)() }
    }

    override fun changeUserHash(userHash: String) {
        // Changes only the stored hash; the Play connection and the listeners stay as they are.
        ClientInfo.userHash = userHash
    }

    override fun refreshPurchases() {
        // Both product types are queried; only each BillingResult is reported, and the history
        // records are dropped.
        listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS).forEach { skuType ->
            googleBillingClient.queryPurchaseHistoryAsync(skuType) { billingResult, _ -> neloDispatcher.queryPurchases(billingResult) }
        }
    }

    fun idToString(id: Int): String = application.getString(id)

    /**
     * Hands a purchase result to the purchase listener on the main thread.
     */
    fun toss(result: LineBillingPurchaseResult) {
        Logger.i("purchase result: $result")
        CoroutineScope(Dispatchers.Main).launch { TossListenerCoroutine(purchaseResultListener, result)() }
    }

    /**
     * Store-step failures carry Play's BillingResult; debugMessage defaults to empty.
     */
    private fun tossStoreResult(status: LineBillingResponseStatus, messageId: Int, billingResult: BillingResult, debugMessage: String = "") =
        toss(LineBillingPurchaseResult(LineBillingResponseStep.PURCHASE_STORE, status, idToString(messageId), debugMessage,
            billingResult = billingResult))
}
