/*
 * Payment request made of a pay type and a payload whose string fields carry item, price, order
 * and signing values.
 */
package com.evsaria.newretail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayBean implements Serializable {
    public String payType;
    public PayloadBean payloadBean;

    /**
     * PayloadBean is an inner, not static, class, so building one directly needs an enclosing
     * PayBean instance.
     */
    public class PayloadBean implements Serializable {
        public String Sku;

        public int quantity;

        public String price;

        public String name;
        public String currency;

        public String description;
        public String prepayid;
        public String partnerid;
        public String timestamp;
        public String noncestr;
        /**
         * package is a Java keyword, so the JSON key package is read and written through
         * packageStr by Gson.
         */
        @SerializedName("package")
        public String packageStr;
        public String sign;
        public String orderId;
        public String bocPayUrl;
        public String payload;
        public String clientToken;
    }
}
