package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class BindPhoneRequestDTO {

    private String phone;
    private String verificationCode;
}
