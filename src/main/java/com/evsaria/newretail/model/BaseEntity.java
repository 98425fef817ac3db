/*
 * Base of the server response types: a numeric code and a message, where isSuccess counts only
 * code 0 as success.
 */
package com.evsaria.newretail.model;

public class BaseEntity {
    public int code;
    public String message;

    public boolean isSuccess(){
        return code == 0;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
