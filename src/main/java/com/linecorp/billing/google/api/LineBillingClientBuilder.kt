/*
 * Collects client options through chained setters and passes them to LineBillingClientImpl on
 * build. Each setter returns this same builder via apply, so calls can be chained in any order.
 */
package com.linecorp.billing.google.api

import android.app.Application

import com.linecorp.billing.google.api.internal.LineBillingClientImpl

class LineBillingClientBuilder(
    private val application: Application
) {

    private var isLineApp = false
    private var useTestServer = false

    private var showDebugLog = false
    /**
     * Stays empty unless setDebugLogTag is called.
     */
    private var debugLogTag = ""

    fun setLineApp(isLineApp: Boolean) = this.apply {
        this.isLineApp = isLineApp
    }

    fun setUseTestServer(useTestServer: Boolean) = this.apply {
        this.useTestServer = useTestServer
    }

    fun setShowDebugLog(showDebugLog: Boolean) = this.apply {
        this.showDebugLog = showDebugLog
    }

    fun setDebugLogTag(debugLogTag: String) = this.apply {
        this.debugLogTag = debugLogTag
    }

    /**
     * May be called more than once; each call makes a new client from the current values, and any
     * option never set is passed as false or empty.
     */
    fun build(): LineBillingClient {
        return LineBillingClientImpl(
            application,
            isLineApp,
            useTestServer,
            showDebugLog,
            debugLogTag
        )
    }
}
