/*
 * Plain mutable holder of user, session and login fields; every field is public and keeps its Java
 * default (null or 0) until something assigns it.
 */
package com.evsaria.newretail.model;

public class UserInfoEntity {
    public String id;
    public String account;
    public String userType;
    public String name;
    public String nickName;
    public int postCount;
    public String corp;
    public String dept;
    public String proj;
    public String post;
    public String postType;
    public String session;
    public long loginTime;
    public String loginIp;
    public String device;
    public String lastTime;
    public String lastModule;
}
