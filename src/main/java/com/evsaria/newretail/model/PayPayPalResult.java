/*
 * Serializable result of a payment call: type, result, order id, client and raw data of any type.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class PayPayPalResult implements Serializable {
    public String type;
    public String result;
    public String orderId;
    public String client;
    public Object rawData;
}
