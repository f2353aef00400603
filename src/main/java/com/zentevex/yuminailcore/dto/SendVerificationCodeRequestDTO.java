package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class SendVerificationCodeRequestDTO {

    private String phone;
}
