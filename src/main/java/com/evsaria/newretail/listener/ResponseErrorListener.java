/*
 * Callback that receives the exception when a response fails.
 */
package com.evsaria.newretail.listener;

public interface ResponseErrorListener {
    void onErrorResponse(Exception e);
}
