// Stand-in for the host SDK's ApiResult: an ApiResponse seen as Success, Nil or Error.
package com.valmelor.sdk.internal.http

abstract class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()

    /** [code] is the server's code; an error of the client's own (network, empty body) has -1. */
    class Error(val error: String, val code: Int = -1) : ApiResult<Nothing>()

    object Nil : ApiResult<Nothing>()
}
