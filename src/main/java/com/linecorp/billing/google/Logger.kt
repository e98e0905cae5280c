/*
 * Wraps Android logging behind one shared, mutable tag and an on/off switch. Each level method
 * appends an optional thread-name suffix.
 */
package com.linecorp.billing.google

import android.util.Log

object Logger {

    var tag: String = "LineBilling"
    /**
     * Checked on every call, so setting false silences all five methods at once.
     */
    var show: Boolean = true

    fun v(msg: String, showThreadName: Boolean = false) {
        if (show) Log.v(tag, msg + getThreadInfo(showThreadName))
    }

    fun d(msg: String, showThreadName: Boolean = false) {
        if (show) Log.d(tag, msg + getThreadInfo(showThreadName))
    }

    fun i(msg: String, showThreadName: Boolean = false) {
        if (show) Log.i(tag, msg + getThreadInfo(showThreadName))
    }

    fun w(msg: String, showThreadName: Boolean = false) {
        if (show) Log.w(tag, msg + getThreadInfo(showThreadName))
    }

    fun e(msg: String, showThreadName: Boolean = false) {
        if (show) Log.e(tag, msg + getThreadInfo(showThreadName))
    }

    /**
     * The result always starts with one space, so with the thread name shown the suffix begins
     * with two spaces.
     */
    private fun getThreadInfo(showThreadName: Boolean) = " "+ if (showThreadName) " [Thread : ${Thread.currentThread().name}]" else ""
}
