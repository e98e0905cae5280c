/*
 * Turns either raw text or a string map into the byte array sent as a request body.
 */
package com.linecorp.billing.google.network.request

import com.linecorp.billing.google.encode

class HttpRequestBody {
    var byteData: ByteArray = byteArrayOf()

    constructor(textString: String) {
        byteData = textString.toByteArray()
    }

    constructor(data: Map<String, String>) {
        // Each key and value goes through encode(), then pairs are joined as key=value with & in
        // the map's iteration order.
        byteData = data.map { "${it.key.encode()}=${it.value.encode()}" }
                .joinToString("&")
                .toByteArray()
    }
}
