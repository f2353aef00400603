/*
 * Request body carrying the refresh token presented at the refresh endpoint.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 刷新Token请求DTO
 */
@Data
public class RefreshTokenRequestDTO {

    private String refreshToken;
}
