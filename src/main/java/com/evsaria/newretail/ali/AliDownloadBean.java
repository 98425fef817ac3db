/*
 * Download grant holding an object key, a secret and temporary Sts credentials with their
 * expiration.
 */
package com.evsaria.newretail.ali;

import com.evsaria.newretail.model.BaseEntity;

public class AliDownloadBean extends BaseEntity {

    public String ossKey;
    public String secret;
    public Sts sts;

    @Override
    public String toString() {
        // Sts has no toString, so it prints in the default object form, while the secret is
        // printed in full.
        return "AliDownloadBean{" +
                "ossKey='" + ossKey + '\'' +
                ", secret='" + secret + '\'' +
                ", sts='" + sts + '\'' +
                '}';
    }

    public class Sts {
        public String expiration;
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
    }
}
