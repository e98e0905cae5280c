/*
 * Bundles one HTTP call: URL, method, headers (form content type by default), optional body, and
 * test delay settings read from LineBillingTestConfig each time a request is built.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.api.LineBillingTestConfig

data class HttpRequest(
        val url: String,
        val method: String,
        val header: HttpRequestHeader = HttpRequestHeader(Constants.Network.CONTENT_TYPE_FORM),
        val body: HttpRequestBody? = null,
        val testApiDelay: Boolean = LineBillingTestConfig.useApiDelay,
        val testApiDelayTime: Long = LineBillingTestConfig.apiDelayTime
)
