/*
 * Picks the API base URL from a mutable static environment name, dev by default. The path
 * constants are endpoint paths.
 */
package com.evsaria.supercard.sdk;

import app.util2.ApiUrls;

public class ApiProvider {

    public static String API_LOG_OUT = "/open/member/app/logout";
    public static String API_GET_INFO = "/open/member/app/getByMemberSession";
    public static String API_GET_QR_CODE = "/open/member/app/getQrCode";

    private static String environment = "dev";

    private static String baseUrlDev = ApiUrls.onBase("http://dev-api.example");

    private static String baseUrlGray = ApiUrls.onBase("https://gray-api.example");

    private static String baseUrlPrd = ApiUrls.onBase("https://prd-api.example");

    public static String getBaseUrl() {
        // Comparing from the literal means a null environment does not throw; null and any name
        // other than gray or prd fall back to the dev URL.
        if ("dev".equals(environment)) {
            return baseUrlDev;
        } else if ("gray".equals(environment)) {
            return baseUrlGray;
        } else if ("prd".equals(environment)) {
            return baseUrlPrd;
        } else {
            return baseUrlDev;
        }
    }

    public static void setEnvironment(String environment) {
        ApiProvider.environment = environment;
    }
}
