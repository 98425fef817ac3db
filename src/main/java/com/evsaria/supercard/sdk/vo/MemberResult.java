/*
 * Lombok data class; callSuper makes equals and hashCode include the inherited code and message as
 * well.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * getInfo 的结果；memberInfo 只在 code 为 "0" 时有值
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MemberResult extends AbstractResult {

    private MemberInfo memberInfo;
}
