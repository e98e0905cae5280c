package com.linecorp.billing.google.api

import android.app.Activity
import android.app.Application

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import com.linecorp.billing.google.data.PurchaseInfo
import com.linecorp.billing.google.data.SubscriptionInfo

/**
 * launchPurchase returns nothing. Its outcome reaches the purchaseResultListener given to setup,
 * so setup has to run before a purchase can report.
 */
interface LineBillingClient {

    /**
     * setup LINE in-app billing client
     *
     * @param userHash either the product user's login id or an encrypted id
     * @param setupResultListener when finishes setup process with GooglePlay, invoked
     * @param purchaseResultListener when finishes whole purchase process including requester server verification, invoked.
     */
    fun setup(userHash: String, setupResultListener: (LineBillingSetupResult) -> Unit, purchaseResultListener: (LineBillingPurchaseResult) -> Unit)

    /**
     * the underlying Google Play billing client
     */
    val googleBillingClient: com.android.billingclient.api.BillingClient

    /**
     * get available SKU list to purchase
     *
     * @param skuType 'inapp' or 'subs'
     * @param skusList sku list
     * @param responseListener invoked when finishes query
     */
    fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, skusList: List<String>, responseListener: SkuDetailsResponseListener)

    /**
     * get available SKU list to purchase
     *
     * @param skuType 'inapp' or 'subs'
     * @param skusList sku list
     */
    suspend fun querySkuDetails(skuType: String, skusList: List<String>): SkuDetailsResult

    /**
     * the method initiates the purchase.
     * the result of the whole purchase process is delivered to purchaseResultListener.
     *
     * @param activity activity to start purchase flow
     * @param purchaseInfo purchase data user request
     */
    fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo)

    /**
     * confirm(validate and acknowledge) purchase to BGW
     * this API works for recovering transactions that were in process but didn't finish.
     *
     * @param purchaseInfo purchase data user request
     */
    fun confirmPurchase(purchaseInfo: PurchaseInfo)

    /**
     * restore purchases by comparing server data with GooglePlay data.
     *
     * @param purchaseInfo purchase data user request
     */
    suspend fun restorePurchases(purchaseInfo: PurchaseInfo): LineBillingRestoreResult

    /**
     * Callback form of restorePurchases: the result goes to restoreResultListener instead of being
     * returned from a suspend call.
     */
    fun restorePurchasesAsync(purchaseInfo: PurchaseInfo,
                                       restoreResultListener: (LineBillingRestoreResult) -> Unit)

    /**
     * get the current state of the user's purchases stored in local cache
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult

    /**
     * start to validate subscriptions
     *
     * @param sku SKU of the subscription to validate
     */
    suspend fun validateSubscription(sku: String): LineBillingSubsResult

    /**
     * Callback form of validateSubscription: the result goes to validateResultListener.
     */
    fun validateSubscriptionAsync(sku: String, validateResultListener: (LineBillingSubsResult) -> Unit)

    /**
     * Cancel user's current subscription on behalf of user
     *
     * @param subscriptionInfo subscription to cancel
     */
    suspend fun cancelSubscription(subscriptionInfo: SubscriptionInfo): LineBillingSubsResult
    /**
     * Callback form of cancelSubscription: the result goes to cancelResultListener.
     */
    fun cancelSubscriptionAsync(subscriptionInfo: SubscriptionInfo, cancelResultListener: (LineBillingSubsResult) -> Unit)

    /**
     * the method change existing userHash value to the given userHash value.
     *
     * @param userHash new userHash to replace old userHash
     */
    fun changeUserHash(userHash: String)

    /**
     * This public method queries GooglePlay purchases cache to tell BillingClient requery purchases thus
     * new cache will be replaced in BillingClient.
     */
    fun refreshPurchases()

    companion object {
        // Each call returns a fresh builder bound to the given application. Nothing is shared
        // between builders.
        fun newBuilder(application: Application): LineBillingClientBuilder {
            return LineBillingClientBuilder(application)
        }
    }
}
