package com.evsaria.supercard.sdk.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会员二维码：getQrCode 返回的 data
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MemberQrCode extends AbstractResult {

    /**
     * 二维码类型，默认 plain
     */
    private String type;

    /**
     * 二维码内容
     */
    private String qrCode;

    /**
     * Expiry time in epoch milliseconds.
     */
    private long expireAt;
}
