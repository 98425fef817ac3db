/*
 * Single callback that delivers a QR code scan result as a string.
 */
package com.evsaria.newretail.listener;

public interface QRCodeListener {
    void onCallBack(String resultStr);
}
