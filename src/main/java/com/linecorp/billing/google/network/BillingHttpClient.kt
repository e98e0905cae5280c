/*
 * Sends one HTTP request on the IO dispatcher and converts the outcome into a Result. It applies
 * an optional test delay, then opens and configures an HttpURLConnection and writes the headers
 * and body. A status of 400 or above becomes a server-error Failure; otherwise the body is read
 * and given to the supplied parser. IOException and JSONException become network-error and
 * internal-error Failures, and a finally block disconnects any connection that was opened. Debug
 * logs of the request and response are written between these steps.
 */
package com.linecorp.billing.google.network

import com.linecorp.billing.google.Constants
import com.linecorp.billing.google.Logger
import com.linecorp.billing.google.R
import com.linecorp.billing.google.api.LineBillingResponseStatus
import com.linecorp.billing.google.network.request.HttpRequest
import com.linecorp.billing.google.network.request.HttpRequestHeader
import com.linecorp.billing.google.network.response.Failure
import com.linecorp.billing.google.network.response.HttpResponseParser
import com.linecorp.billing.google.network.response.Result
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.net.URLStreamHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * When urlStreamHandler is non-null, it is passed to every URL this client builds, so connections
 * open through that handler. Null keeps the default handler for the scheme.
 */
internal class BillingHttpClient(private val urlStreamHandler: URLStreamHandler? = null) {

    /**
     * 라인 서버 api 호출
     */
    suspend fun <T> executeApi(request: HttpRequest, responseParser: HttpResponseParser<T>): Result<T> {
        return withContext(Dispatchers.IO) {
            // The wait happens before the connection exists, so it never counts against the
            // connect or read timeouts.
            checkApiDelayRequest(request)
            val connection = openConnection(request)
            return@withContext if (connection != null) {
                try {
                    // Headers must be set before connect(), because HttpURLConnection rejects
                    // request-property changes once connected.
                    setRequestHeaders(connection, request.header)
                    showRequestLog(connection, request)
                    connection.connect()

                    BufferedOutputStream(connection.outputStream).apply {
                        use {
                            // A request without a body sends an empty one.
                            it.write(request.body?.byteData ?: ByteArray(0))
                            it.flush()
                        }
                    }

                    // Any code of 400 or above, such as 503, returns SERVER_ERROR with the
                    // try-again message before inputStream is read. Codes below 400, including
                    // 3xx, continue to the body read.
                    if (connection.responseCode >= 400) {
                        Logger.e("server error: ${connection.responseCode}")
                        val msg = "server error with http response code: ${connection.responseCode}"
                        return@withContext Result.Error(
                            Failure(
                                LineBillingResponseStatus.SERVER_ERROR,
                                R.string.line_billing_google_try_again,
                                msg
                            )
                        )
                    }

                    val responseString = BufferedInputStream(connection.inputStream).use {
                        HttpResponseParser.getResponseString(it)
                    }
                    showResponseLog(connection, responseString)

                    // Exceptions from the parser other than JSONException are not caught here.
                    // They propagate out of executeApi after the finally block disconnects.
                    Result.Success(responseParser.parse(responseString))
                } catch (e: IOException) {
                    Logger.e("IOException: ${e.message}")
                    val msg = "network error, connect() or write() failed"
                    Result.Error(
                        Failure(LineBillingResponseStatus.NETWORK_ERROR, R.string.line_billing_google_connection_error, msg)
                    )
                } catch (e: JSONException) {
                    Logger.e("JSONException: ${e.message}")
                    val msg = "JSON parsing failed"
                    Result.Error(
                        Failure(LineBillingResponseStatus.INTERNAL_ERROR, R.string.line_billing_google_try_again, msg)
                    )
                } finally {
                    connection.disconnect()
                }
            } else {
                Logger.e("connection error occurred")
                val msg = "network error, openConnection() failed"
                return@withContext Result.Error(
                    Failure(LineBillingResponseStatus.NETWORK_ERROR, R.string.line_billing_google_connection_error, msg)
                )
            }
        }
    }

    /**
     * 라인 서버와 Connection 생성
     */
    private fun openConnection(request: HttpRequest): HttpURLConnection? {
        return try {
            // A null context URL means request.url must be absolute, or MalformedURLException is
            // thrown.
            val url = URL(null, request.url, urlStreamHandler)
            (url.openConnection() as? HttpURLConnection)?.apply {
                doOutput = true
                // The same constant bounds connecting and reading separately, so one request can
                // take up to twice this value.
                connectTimeout = Constants.Network.CONNECTION_TIME_OUT
                readTimeout = Constants.Network.CONNECTION_TIME_OUT
                requestMethod = request.method
            }
        } catch (e: MalformedURLException) {
            Logger.e("openConnection is failed by MalformedURLException: ${e.message}")
            null
        } catch (e: IOException) {
            Logger.e("openConnection is failed by IOException: ${e.message}")
            null
        }
    }

    private fun setRequestHeaders(conn: HttpURLConnection, header: HttpRequestHeader) {
        for ((key, value) in header.headers) {
            conn.setRequestProperty(key, value)
        }
    }

    private fun showRequestLog(conn: HttpURLConnection, request: HttpRequest) {
        Logger.d("== Request Header ==")
        Logger.d("| ${conn.requestMethod} : ${conn.url}")
        for ((key, values) in conn.requestProperties) {
            Logger.d("| $key : $values")
        }
        request.body?.let {
            Logger.d("== Request Body ==")
            Logger.d(
                try {
                    // The bytes are read as UTF-8 and then URL-decoded, turning %XX escapes and
                    // '+' into readable text. If decoding throws, for example on a '%' not
                    // followed by two hex digits, the raw UTF-8 text is logged instead.
                    URLDecoder.decode(String(it.byteData, Charsets.UTF_8), Charsets.UTF_8.name())
                } catch (e: Exception) {
                    String(it.byteData, Charsets.UTF_8)
                }
            )
        }
        Logger.d("== Request End ==")
    }

    private fun showResponseLog(conn: HttpURLConnection, bodyString: String) {
        Logger.d("== Response Header ==")
        Logger.d("| ${conn.responseCode} : ${conn.responseMessage}")
        for ((key, values) in conn.headerFields) {
            Logger.d("| $key : $values")
        }
        // Empty bodies skip the body section and only log the end marker.
        if (bodyString.isNotEmpty()) {
            Logger.d("== Response Body ==")
            Logger.d(bodyString)
        }
        Logger.d("== Response End ==")
    }

    private suspend fun checkApiDelayRequest(request: HttpRequest) {
        // This runs only for requests flagged for the delay test. delay suspends rather than
        // blocking, so cancelling the coroutine also cancels the wait.
        if (request.testApiDelay) {
            Logger.d("api delay test - start: ${request.testApiDelayTime}")
            delay(request.testApiDelayTime)
            Logger.d("api delay test - done")
        }
    }
}
