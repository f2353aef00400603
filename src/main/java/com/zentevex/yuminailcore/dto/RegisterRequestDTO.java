/*
 * Registration request: a phone number with its verification code, plus account, password,
 * nickname and a shop id.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 注册请求DTO
 */
@Data
public class RegisterRequestDTO {

    private String phone;
    private String verificationCode;
    private String account;
    private Long shopId;
    private String password;
    private String nickname;
}
