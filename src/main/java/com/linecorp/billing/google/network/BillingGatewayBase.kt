/*
 * Chooses a base host from the app kind and server choice: the LINE entry when isLineApp is true,
 * THIRD_PARTY otherwise, each with a beta and a real host.
 */
package com.linecorp.billing.google.network

internal enum class BillingGatewayBase(val beta: String, val real: String) {
    THIRD_PARTY(
        beta = "https://tx-beta.store.example",
        real = "https://tx.store.example"
    ),
    LINE(
        beta = "https://gw-beta.payment.example",
        real = "https://gw.payment.example"
    );

    companion object {
        fun get(isLineApp: Boolean, useTestServer: Boolean): String =
            (if (isLineApp) LINE else THIRD_PARTY).run { if (useTestServer) beta else real }

        /**
         * Ignores the test-server choice and always returns the real host.
         */
        fun getForLog(isLineApp: Boolean): String = (if (isLineApp) LINE else THIRD_PARTY).real
    }
}
