/*
 * Fixed read-only values: every switch is false and the delay is 0, and as vals they cannot be
 * changed at run time.
 */
package com.linecorp.billing.google.api

/**
 * Test switches of the billing client, all off in this build.
 */
object LineBillingTestConfig {
    val virtualPurchase = false
    val useApiDelay = false
    val apiDelayTime = 0L

    object Nelo {
        val storeUpdated = false
        val storeQuery = false
        val storeConsumeOrAck = false
        val confirmPurchase = false
        val confirmForRestore = false
        val confirmForValidate = false
        val cancelSubscription = false
    }
}
