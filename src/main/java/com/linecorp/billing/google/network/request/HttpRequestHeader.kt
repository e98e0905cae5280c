/*
 * Fills a header map for each request: UTF-8 charset headers, the given content type, and a
 * User-Agent taken from ClientInfo.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.data.internal.ClientInfo

open class HttpRequestHeader(contentType: String) {
    val headers = HashMap<String, String>()

    init {
        headers["Charset"] = Charsets.UTF_8.name()
        headers["Accept-Charset"] = Charsets.UTF_8.name()
        headers["Content-Type"] = contentType
        headers["User-Agent"] = ClientInfo.info
    }
}
