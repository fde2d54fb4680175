// Stand-in for the host SDK's BaseResponse: the same {code, msg, data} envelope as ApiResponse.
package com.valmelor.sdk.bean

typealias BaseResponse<T> = com.valmelor.sdk.internal.http.ApiResponse<T>
