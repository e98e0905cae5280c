/*
 * Tags each billing result with the stage of the flow that produced it.
 */
package com.linecorp.billing.google.api

/**
 * The step of the billing flow that a result comes from.
 */
enum class LineBillingResponseStep {
    PURCHASE_STORE,
    PURCHASE_CONFIRM,
    RESTORE_CONFIRM,
    VALIDATE_SUBS,
    CANCEL_SUBS
}
