/*
 * Carries a falcon callback response to BS as Lombok bean properties with value equality, and it
 * can go through Java serialization; only signType has a default.
 */
package com.evsaria.supercard.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * falcon回调返回BS基础类
 */
@Data
public class OpenBaseResponse implements Serializable {

    /**
     * falcon回调报文版本号
     */
    private String version;

    /**
     * 加密串
     */
    private String sign;

    /**
     * 加密类型  默认 MD5
     */
    private String signType = "MD5";

    /**
     * 商户在falcon标识的key
     */
    private String bsKey;

    /**
     * 错误码
     */
    private String code;

    /**
     * 错误信息
     */
    private String message;

    /**
     * 业务系统参数
     */
    private String data;

    /**
     * 请求流水号
     */
    private String requestId;

    /**
     * The generated equals uses this as its symmetry check on the other operand.
     */
    public boolean canEqual(Object o) {
        return o instanceof OpenBaseResponse;
    }
}
