/*
 * Base for parsers that map a raw response string to a typed result; the companion reads a stream
 * as UTF-8 text for them.
 */
package com.linecorp.billing.google.network.response

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

abstract class HttpResponseParser<T> {
    abstract fun parse(rawString: String): T

    companion object {
        fun getResponseString(inputStream: InputStream): String {
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8.name())).use { reader ->
                val sb = StringBuilder()

                var line = reader.readLine()

                // readLine drops line terminators, so a multi-line body comes back joined with no
                // newlines, and use closes the stream afterwards.
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }

                return sb.toString()
            }
        }
    }
}
