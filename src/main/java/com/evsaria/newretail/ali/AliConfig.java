/*
 * Constant endpoint and bucket names for object storage; BUCKET_NAME holds the same value as
 * BUCKET_NAME_PRD.
 */
package com.evsaria.newretail.ali;

import app.util2.ApiUrls;

public class AliConfig {
    public static final String END_POINT = ApiUrls.onBase("oss-cn-hongkong.aliyuncs.com");
    public static final String BUCKET_NAME = "nrapp-eb-prd";

    public static final String BUCKET_NAME_PRD = "nrapp-eb-prd";
    public static final String BUCKET_NAME_DEV = "nrapp-trail";

}
