/*
 * Owns a BillingClient and keeps it connected. Purchase updates from the client go through an
 * inner listener, which first forwards them unchanged to the caller's listener and then starts a
 * reconnect if the service was disconnected. setup and connectToPlayBillingServiceIfNeeded share
 * one connect path: it either starts a connection or, if the client is already ready, reports OK
 * at once.
 */
package com.linecorp.billing.google.api.internal

import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.linecorp.billing.google.Logger

/**
 * Wrapper for BillingClient with setup helper.
 */
internal class BillingClientProxy(application: Application,
                                  private val purchasesUpdatedListener: PurchasesUpdatedListener
) {
    /**
     * Declared before billingClient because that initializer registers this object, and Kotlin
     * property initializers run in declaration order.
     */
    private val internalPurchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            // clientのでリスナはそのまま起動.
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases)

            // 以下、billingClientProxyのでの必要な処理をおこなう.
            if (billingResult.responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
                connectToPlayBillingServiceIfNeeded()
            } else {
                Logger.i("Purchase updated: ${billingResult.responseCode}")
            }
        }
    }

    val billingClient: BillingClient = BillingClient
        .newBuilder(application)
        .enablePendingPurchases()
        .setListener(internalPurchasesUpdatedListener)
        .build()

    fun setup(setupResultListener: BillingClientStateListener) {
        connectToPlayBillingServiceIfNeeded(setupResultListener)
    }

    /**
     * Returns true when a new connection attempt was started and false when the client was already
     * ready. In both cases the optional listener gets a setup result: later in the first case, and
     * before returning in the second.
     */
    fun connectToPlayBillingServiceIfNeeded(
        setupResultListener: BillingClientStateListener? = null): Boolean {
        return if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // Retries without the caller's listener, so only the first attempt's setup
                    // result reaches it.
                    connectToPlayBillingServiceIfNeeded()
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    setupResultListener?.onBillingSetupFinished(billingResult)
                }
            })

            true
        } else {
            setupResultListener?.onBillingSetupFinished(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
            )

            false
        }
    }
}
