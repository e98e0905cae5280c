/*
 * Sends order calls (confirm, subscription cancel, restore confirm) and error logs as POST
 * requests through one shared HTTP client, and each parser turns the reply into a Result. Order
 * URLs append a server path to baseUrl after replacing Constants.ServerPath.FORMATTER with the
 * order id, and BillingGatewayPath picks the confirm path by product type. Only confirm repeats
 * its request, waiting longer each time while the server marks it retriable.
 */
package com.linecorp.billing.google.network

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.network.dto.CancelSubsResDto
import com.linecorp.billing.google.network.dto.ConfirmResDto
import com.linecorp.billing.google.network.dto.ConfirmRestoreResDto
import com.linecorp.billing.google.network.request.HttpRequest
import com.linecorp.billing.google.network.request.HttpRequestBody
import com.linecorp.billing.google.network.request.HttpRequestHeader
import com.linecorp.billing.google.network.response.CancelSubsParser
import com.linecorp.billing.google.network.response.ConfirmParser
import com.linecorp.billing.google.network.response.ConfirmRestoreParser
import com.linecorp.billing.google.network.response.LogParser
import com.linecorp.billing.google.network.response.Result
import kotlinx.coroutines.delay
import java.net.URLStreamHandler

internal class BillingGateway(
    private val baseUrl: String,
    urlStreamHandler: URLStreamHandler? = null
) {
    /**
     * One client serves every call of this gateway; urlStreamHandler is passed through unchanged
     * and is null unless the caller gives one.
     */
    private val httpClient = BillingHttpClient(urlStreamHandler)

    /**
     * data goes out as a form body; a productType that matches no entry falls back to the in-app
     * confirm path.
     */
    suspend fun confirm(productType: String, lineBillingOrderId: String, data: Map<String, String>): Result<ConfirmResDto> {
        val request = HttpRequest(
            url = baseUrl + BillingGatewayPath.get(productType).confirm.replace(Constants.ServerPath.FORMATTER, lineBillingOrderId),
            method = Constants.Network.HTTP_METHOD_POST,
            header = HttpRequestHeader(Constants.Network.CONTENT_TYPE_FORM),
            body = HttpRequestBody(data)
        )
        var result = httpClient.executeApi(request, ConfirmParser())
        // Retry while the server reports the confirmation as retriable, waiting the next interval each time
        RETRY_INTERVAL.forEach { interval ->
            (result as? Result.Success)?.data?.let {
                if (it.retriable) {
                    delay(interval)
                    result = httpClient.executeApi(request, ConfirmParser())
                }
            }
        }
        return result
    }

    suspend fun cancelSubscription(lineBillingOrderId: String, data: Map<String, String>): Result<CancelSubsResDto> {
        val request = HttpRequest(
            url = baseUrl + Constants.ServerPath.CANCEL_SUBS.replace(Constants.ServerPath.FORMATTER, lineBillingOrderId),
            method = Constants.Network.HTTP_METHOD_POST,
            header = HttpRequestHeader(Constants.Network.CONTENT_TYPE_FORM),
            body = HttpRequestBody(data)
        )
        return httpClient.executeApi(request, CancelSubsParser())
    }

    suspend fun confirmRestore(lineBillingOrderId: String, data: Map<String, String>): Result<ConfirmRestoreResDto> {
        val request = HttpRequest(
            url = baseUrl + Constants.ServerPath.CONFIRM_RESTORE_INAPP.replace(Constants.ServerPath.FORMATTER, lineBillingOrderId),
            method = Constants.Network.HTTP_METHOD_POST,
            header = HttpRequestHeader(Constants.Network.CONTENT_TYPE_FORM),
            body = HttpRequestBody(data)
        )
        return httpClient.executeApi(request, ConfirmRestoreParser())
    }

    /**
     * Posts to errorBaseUrl rather than baseUrl, with the raw string as a text body; a failure is
     * only written to the local log and never reaches the caller.
     */
    suspend fun errorLog(errorBaseUrl: String, data: String) {
        val request = HttpRequest(
                url = errorBaseUrl + Constants.ServerPath.LOG,
                method = Constants.Network.HTTP_METHOD_POST,
                header = HttpRequestHeader(Constants.Network.CONTENT_TYPE_TEXT),
                body = HttpRequestBody(data)
        )

        httpClient.executeApi(request, LogParser()).handleResult(
                onFailure = { Logger.e("send log to nelo failed: $it") }
        )
    }

    companion object {
        /**
         * Delays in milliseconds, used in order: 1000, then 1500, then 2000.
         */
        private val RETRY_INTERVAL = arrayOf(1000L, 1500L, 2000L)
    }
}
