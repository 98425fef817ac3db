package com.evsaria.supercard.sdk.net;

/**
 * submitStringQueryRequest calls exactly one of two listeners with the raw response body text.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
