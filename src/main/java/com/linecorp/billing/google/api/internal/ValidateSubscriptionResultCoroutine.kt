/*
 * Delivers a prebuilt subscription result to its validation listener when invoked, running it in
 * the caller's coroutine context.
 */
package com.linecorp.billing.google.api.internal

import com.linecorp.billing.google.api.LineBillingSubsResult

internal class ValidateSubscriptionResultCoroutine (
    private val validateResultListener: (billingResult: LineBillingSubsResult) -> Unit,
    private val result: LineBillingSubsResult
) {
    suspend operator fun invoke() {
        validateResultListener.invoke(result)
    }
}
