package com.fenvotor.android.retrofit

import com.squareup.moshi.Moshi
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

//Error Response
private fun convertErrorBody(throwable: HttpException): ErrorResponse? {
    return try {
        throwable.response()?.errorBody()?.source()?.let {
            var moshiAdapter = Moshi.Builder().build().adapter(ErrorResponse::class.java)
            moshiAdapter.fromJson(it)
        }
    } catch (exception: Exception) {
        // A missing or unreadable error body gives null instead of a second exception.
        null
    }
}


/**
 * With a Response return type, a non-2xx reply does not throw. body() is then null, so it comes
 * back as Success(null).
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): ResultWrapper<T?> {

    return try {

        ResultWrapper.Success(apiCall.invoke().body())


    } catch (throwable: Throwable) {
        // SocketTimeoutException is itself an IOException, so it must be matched first or timeouts
        // become NetworkError.
        when (throwable) {
            is SocketTimeoutException -> {

                ResultWrapper.SocketTimeOutError
            }
            is IOException -> {

                ResultWrapper.NetworkError
            }
            is HttpException -> {

                ResultWrapper.GenericError(throwable.code(), convertErrorBody(throwable))

            }
            else -> {

                ResultWrapper.GenericError(null, ErrorResponse(throwable.localizedMessage))
            }
        }

    }
}
