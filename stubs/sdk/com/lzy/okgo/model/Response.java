/* Stand-in for OkGo's Response (see OkGo): the converted body, the raw response and any error. */
package com.lzy.okgo.model;

public class Response<T> {
    private T mBody;
    private Throwable mException;
    private okhttp3.Response mRawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response raw) {
        Response<T> response = new Response<>();
        response.mBody = body;
        response.mRawResponse = raw;
        return response;
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response raw) {
        Response<T> response = new Response<>();
        response.mException = exception;
        response.mRawResponse = raw;
        return response;
    }

    public T body() {
        return mBody;
    }

    public Throwable getException() {
        return mException;
    }

    public okhttp3.Response getRawResponse() {
        return mRawResponse;
    }
}
