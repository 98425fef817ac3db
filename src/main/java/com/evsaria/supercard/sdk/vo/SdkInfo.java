/*
 * Holds SDK settings as Lombok-generated bean properties; only clientType has an initial value,
 * while the primitive int and boolean start at 0 and false.
 */
package com.evsaria.supercard.sdk.vo;

import java.util.Set;

import lombok.Data;

/**
 * sdk信息
 */
@Data
public class SdkInfo
{
    /**
     * 应用id
     */
    private String appId;

    /**
     * 业务系统key
     */
    private String bsKey;

    /**
     * sdk版本
     */
    private int sdkVersion;

    /**
     * 支持的第三方类型
     */
    private Set<String> supportThirdTypes;

    /**
     * 是否是正式环境
     */
    private boolean environmentPrd;

    /**
     * 环境
     */
    private String environment;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 客户端类型
     */
    private String clientType = "Android";

    /**
     * The generated equals consults this on the other operand.
     */
    public boolean canEqual(Object o) {
        return o instanceof SdkInfo;
    }
}
