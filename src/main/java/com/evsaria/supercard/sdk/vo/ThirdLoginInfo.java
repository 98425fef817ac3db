/*
 * Holds a third-party user's profile and token as plain Lombok bean properties.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;

@Data
public class ThirdLoginInfo {

    private String userName;
    private String sex;
    private String userId;
    private String unionid;
    private String icon;
    private String email;
    private String token;

    /**
     * This is the hook the generated equals uses.
     */
    public boolean canEqual(Object o) {
        return o instanceof ThirdLoginInfo;
    }
}
