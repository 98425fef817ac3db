package com.evsaria.supercard.sdk.net;

/**
 * submitStringQueryRequest calls exactly one of two listeners with the raw response body text,
 * or the error listener with the error message when no response arrives.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
