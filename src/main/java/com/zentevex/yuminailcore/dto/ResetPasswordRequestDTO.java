/*
 * Password reset by phone: the phone number, the code sent to it, and the new password.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 通过手机号重置密码请求DTO
 */
@Data
public class ResetPasswordRequestDTO {

    private String phone;
    private String verificationCode;
    private String newPassword;
}
