/*
 * Login request using a phone number and its verification code, together with a shop id.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 手机号验证码登录请求DTO
 */
@Data
public class PhoneLoginRequestDTO {

    private String phone;
    private String verificationCode;
    private Long shopId;
}
