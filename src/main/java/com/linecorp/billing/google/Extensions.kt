/*
 * Adds a UTF-8 URL-encoding helper for strings, turning spaces into plus signs.
 */
package com.linecorp.billing.google

import java.net.URLEncoder

import kotlin.text.Charsets

internal fun String.encode(): String {
    return URLEncoder.encode(this, Charsets.UTF_8.name())
}
