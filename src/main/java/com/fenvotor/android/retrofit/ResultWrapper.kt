/*
 * Call outcome: a success value, an error with optional code and body, a timeout, or a
 * connectivity failure.
 */
package com.fenvotor.android.retrofit

sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T) : ResultWrapper<T>()
    data class GenericError(val code: Int? = null, val error: ErrorResponse? = null) : ResultWrapper<Nothing>()
    object SocketTimeOutError : ResultWrapper<Nothing>()
    object NetworkError : ResultWrapper<Nothing>()

}
