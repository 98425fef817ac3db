/*
 * Serializable set of user fields, such as id, name, icon, token and unionid, taken from a WeChat
 * login.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class WeChatLoginInfo implements Serializable {
    public String userId;
    public String email;
    public String userName;
    public String icon;
    public String sex;
    public String token;
    public String unionid;
}
