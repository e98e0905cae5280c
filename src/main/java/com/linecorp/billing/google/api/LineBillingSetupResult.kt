/*
 * Holds a setup outcome whose status defaults to SUCCESS, with the BillingResult null unless
 * passed in.
 */
package com.linecorp.billing.google.api

import com.android.billingclient.api.BillingResult

data class LineBillingSetupResult(
    val lineBillingResponseStatus: LineBillingResponseStatus = LineBillingResponseStatus.SUCCESS,
    val billingResult: BillingResult? = null,
)
