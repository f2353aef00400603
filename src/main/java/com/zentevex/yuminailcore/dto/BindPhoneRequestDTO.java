/*
 * Request body pairing a phone number with the verification code sent to it.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 绑定手机号请求DTO
 */
@Data
public class BindPhoneRequestDTO {

    private String phone;
    private String verificationCode;
}
