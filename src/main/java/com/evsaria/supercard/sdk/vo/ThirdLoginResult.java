/*
 * Holds a third-party login result as Lombok bean properties.
 */
package com.evsaria.supercard.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 第三方登录结果
 */
@Data
public class ThirdLoginResult implements Serializable {
    /**
     * Serializing fails unless the stored value is Serializable.
     */
    private Object rawData;
    private String result;

    private String type;
    private String client;

    public boolean canEqual(Object o) {
        return o instanceof ThirdLoginResult;
    }
}
