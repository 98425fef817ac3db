/*
 * Carries a request to BS as plain fields; Lombok @Data generates accessors, equals, hashCode and
 * toString, and four fields start with defaults that a setter can replace.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;

/**
 * BS请求基础类
 */
@Data
public class OpenBaseRequest {

    /**
     * 版本号   1.0
     */
    private String version = "1.0";
    /**
     * 商户在BS标识的key
     */
    private String bsKey;
    /**
     * 加密串
     */
    private String sign;
    /**
     * 加密类型  默认 MD5
     */
    private String signType = "MD5";

    /**
     * 业务系统参数
     */
    private String data;
    /**
     * 请求流水号
     */
    private String requestId;
    /**
     * 业务系统时间戳
     */
    private String timestamp;
    /**
     * sdk 版本号
     */
    private Integer sdkVersion = 1;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 客户端类型
     */
    private String clientType = "Android";

    /**
     * The generated equals calls the other object's canEqual, so a subclass that adds fields
     * should override this.
     */
    public boolean canEqual(Object o) {
        return o instanceof OpenBaseRequest;
    }
}
