/*
 * Pairs a sharing-library Platform with an integer status whose values are not defined here.
 */
package com.evsaria.newretail.model;

import cn.sharesdk.framework.Platform;

public class LoginResult {
    public Platform platform;
    public int status;
}
