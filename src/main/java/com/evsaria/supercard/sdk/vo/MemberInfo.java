/*
 * Lombok data holder of a member's profile strings and its MemberSession; no field is checked or
 * required.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;

/**
 * 会员信息：getByMemberSession 返回的 data，附上当前会话
 */
@Data
public class MemberInfo {

    private String memberId;

    private String nickName;

    private String email;

    private String phone;

    private String avatar;

    private MemberSession session;
}
