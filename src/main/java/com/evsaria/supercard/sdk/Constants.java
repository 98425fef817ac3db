/*
 * Holds SDK constants and the operation names that H5 callbacks use.
 */
package com.evsaria.supercard.sdk;

public class Constants {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final int RC_GOOGLE_SIGN_IN = 60001;
    public static final int RC_FACEBOOK_SIGN_IN = 64206;
    public static final String OPERATE_NAME = "operate";

    public enum Operate {
        login, logout, changePwd, bindEmail, bindPhone, thirdBind, unknown;

        /**
         * Exact, case-sensitive match on the enum name; null or any unmatched name gives unknown.
         */
        public static Operate fromName(String name) {
            for (Operate operate : Operate.values()) {
                if (operate.name().equals(name)) {
                    return operate;
                }
            }
            return unknown;
        }
    }
}
