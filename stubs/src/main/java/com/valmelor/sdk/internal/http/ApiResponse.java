// Stand-in for the host SDK's ApiResponse: the account server's {code, msg, data} envelope.
package com.valmelor.sdk.internal.http;

public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg == null ? "" : msg;
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
