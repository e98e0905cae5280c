package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.api.LineBillingTestConfig

/**
 * Delay defaults are read from LineBillingTestConfig each time a request is constructed.
 */
data class HttpRequest(
        val url: String,
        val method: String,
        val header: HttpRequestHeader = HttpRequestHeader("application/x-www-form-urlencoded"),
        val body: HttpRequestBody? = null,
        val testApiDelay: Boolean = LineBillingTestConfig.useApiDelay,
        val testApiDelayTime: Long = LineBillingTestConfig.apiDelayTime
)
