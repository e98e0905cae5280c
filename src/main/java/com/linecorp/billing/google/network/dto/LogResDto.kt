/*
 * Carries only a required status string, with no success helper.
 */
package com.linecorp.billing.google.network.dto

data class LogResDto(
    val status: String
)
