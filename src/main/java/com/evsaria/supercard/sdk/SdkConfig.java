/*
 * Holds the SDK's settings as a mutable bean: two credential strings, a set of third-party login
 * types, a production flag, an environment name and a package name. Equality and hashing cover all
 * six fields and accept null in any of them, and canEqual lets a subclass refuse to be equal to a
 * plain SdkConfig.
 */
package com.evsaria.supercard.sdk;

import java.util.Set;

/**
 * SDK配置
 *
 */
public class SdkConfig {
    private String bsKey;
    private String secret;
    // 支持的第三方登陆类型
    private Set<String> supportThirdTypes;
    // 生产环境
    private boolean environmentPrd;
    // 运行环境
    private String environment;
    // 包名
    private String packageName;

    /**
     * Returning false from an override in a subclass makes equals false in both directions,
     * because equals checks this method on the other object as well.
     */
    public boolean canEqual(Object other) {
        return other instanceof SdkConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SdkConfig)) return false;
        final SdkConfig other = (SdkConfig) o;
        // Checking canEqual on the other object, with this as the argument, keeps equals symmetric
        // when the other object is a subclass that narrows equality.
        if (!other.canEqual(this)) return false;
        // The primitive flag is compared first because it is the cheapest check. Each object field
        // after it counts as equal when both values are null or when equals returns true.
        if (this.isEnvironmentPrd() != other.isEnvironmentPrd()) return false;
        final Object this$bsKey = this.getBsKey();
        final Object other$bsKey = other.getBsKey();
        if (this$bsKey == null ? other$bsKey != null : !this$bsKey.equals(other$bsKey)) return false;
        final Object this$secret = this.getSecret();
        final Object other$secret = other.getSecret();
        if (this$secret == null ? other$secret != null : !this$secret.equals(other$secret)) return false;
        final Object this$supportThirdTypes = this.getSupportThirdTypes();
        final Object other$supportThirdTypes = other.getSupportThirdTypes();
        // Set equality depends only on the elements, so two configs with different Set
        // implementations but the same type names compare equal.
        if (this$supportThirdTypes == null ? other$supportThirdTypes != null : !this$supportThirdTypes.equals(other$supportThirdTypes))
            return false;
        final Object this$environment = this.getEnvironment();
        final Object other$environment = other.getEnvironment();
        if (this$environment == null ? other$environment != null : !this$environment.equals(other$environment))
            return false;
        final Object this$packageName = this.getPackageName();
        final Object other$packageName = other.getPackageName();
        if (this$packageName == null ? other$packageName != null : !this$packageName.equals(other$packageName))
            return false;
        return true;
    }

    public String getBsKey() {
        return this.bsKey;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSecret() {
        return this.secret;
    }

    public Set<String> getSupportThirdTypes() {
        return this.supportThirdTypes;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + its hash. A false flag adds 97, true adds 79,
        // and a null field adds 43. With every field null and the flag false, the steps give 156,
        // 9247, 545616, 32191387, 1899291876, and then 389071031 once int overflow wraps the last
        // product. The fields are mutable and all take part here, so changing one after the object
        // is stored in a hash-based collection changes its hash.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isEnvironmentPrd() ? 79 : 97);
        final Object $bsKey = this.getBsKey();
        result = result * PRIME + ($bsKey == null ? 43 : $bsKey.hashCode());
        final Object $secret = this.getSecret();
        result = result * PRIME + ($secret == null ? 43 : $secret.hashCode());
        final Object $supportThirdTypes = this.getSupportThirdTypes();
        result = result * PRIME + ($supportThirdTypes == null ? 43 : $supportThirdTypes.hashCode());
        final Object $environment = this.getEnvironment();
        result = result * PRIME + ($environment == null ? 43 : $environment.hashCode());
        final Object $packageName = this.getPackageName();
        result = result * PRIME + ($packageName == null ? 43 : $packageName.hashCode());
        return result;
    }

    public boolean isEnvironmentPrd() {
        return this.environmentPrd;
    }

    public void setBsKey(String bsKey) {
        this.bsKey = bsKey;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setEnvironmentPrd(boolean environmentPrd) {
        this.environmentPrd = environmentPrd;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSupportThirdTypes(Set<String> supportThirdTypes) {
        this.supportThirdTypes = supportThirdTypes;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with the boolean shown as true or false.
        return "SdkConfig(bsKey=" + this.getBsKey() + ", secret=" + this.getSecret() + ", supportThirdTypes=" + this.getSupportThirdTypes() + ", environmentPrd=" + this.isEnvironmentPrd() + ", environment=" + this.getEnvironment() + ", packageName=" + this.getPackageName() + ")";
    }
}
