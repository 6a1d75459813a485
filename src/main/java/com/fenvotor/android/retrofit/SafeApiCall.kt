package com.fenvotor.android.retrofit

import com.squareup.moshi.Moshi
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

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
 * With a Response return type, a non-2xx reply does not throw. It is raised here as an
 * HttpException, so it comes back as GenericError with its status code.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): ResultWrapper<T?> {

    return try {

        val response = apiCall.invoke()
        if (!response.isSuccessful) throw HttpException(response)
        ResultWrapper.Success(response.body())


    } catch (throwable: Throwable) {
        // SocketTimeoutException is itself an IOException, so it must be matched first or timeouts
        // become NetworkError.
        when (throwable) {
            is CancellationException -> throw throwable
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
