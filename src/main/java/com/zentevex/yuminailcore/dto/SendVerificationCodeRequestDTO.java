/*
 * Request body naming the phone number that should receive a verification code.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 发送验证码请求DTO
 */
@Data
public class SendVerificationCodeRequestDTO {

    private String phone;
}
