/*
 * Lombok data class; callSuper makes equals and hashCode also compare the inherited code and
 * message.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 登录页回传结果；memberInfo 只在登录成功时有值
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LoginResult extends AbstractResult {

    private MemberInfo memberInfo;
}
