/*
 * Wraps an operation's outcome as either Success data or an Error carrying a Failure, and lets
 * callers branch on it through callbacks.
 */
package com.linecorp.billing.google.network.response

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val failure: Failure) : Result<Nothing>()

    @Suppress("UNCHECKED_CAST")
    fun handleResult(
        onSuccess: ((R) -> Unit)? = null,
        onFailure: ((Failure) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        when (this) {
            is Success<*> -> {
                onSuccess?.invoke(this.data as R)
            }

            is Error -> {
                if (onFailure != null) {
                    onFailure(this.failure)
                }
            }
        }

        /**
         * Runs after either branch, even when the matching callback is null, but not if that
         * callback throws.
         */
        onComplete?.invoke()
    }

    /**
     * Unlike handleResult, both handlers are required, so the when always yields a value of type
     * E.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <E> returnResult(
        onSuccess: suspend (R) -> E,
        onFailure: suspend (Failure) -> E
    ): E = when (this) {
        is Success<*> -> {
            onSuccess(this.data as R)
        }

        is Error -> {
            onFailure(this.failure)
        }
    }
}
