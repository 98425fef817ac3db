/*
 * Lombok data pair of a session token and its expiry; an expireAt that was never set reads as 0.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;

/**
 * 会员会话，缓存为 {session, expireAt} 的 JSON
 */
@Data
public class MemberSession {

    private String session;

    /**
     * Expiry time in epoch milliseconds.
     */
    private long expireAt;
}
