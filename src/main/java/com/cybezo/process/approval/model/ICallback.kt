package com.cybezo.process.approval.model

/**
 * The outcome of a model's load, told on the UI thread.
 */
interface ICallback<T> {
    fun onFinished(result: T)

    fun onFailed(e: Exception)
}
