package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class PhoneLoginRequestDTO {

    private String phone;
    private String verificationCode;
    private Long shopId;
}
