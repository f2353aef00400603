package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class ResetPasswordRequestDTO {

    private String phone;
    private String verificationCode;
    private String newPassword;
}
