/*
 * Callback that signals a response has started, with no data.
 */
package com.evsaria.newretail.listener;

public interface ResponseStartListener {
    void onResponseStart();
}
