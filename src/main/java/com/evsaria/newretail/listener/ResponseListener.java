/*
 * Generic callback that receives a successful response of type T.
 */
package com.evsaria.newretail.listener;

public interface ResponseListener<T> {
    void onResponse(T response);
}
