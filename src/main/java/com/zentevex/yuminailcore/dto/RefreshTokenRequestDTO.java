package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class RefreshTokenRequestDTO {

    private String refreshToken;
}
