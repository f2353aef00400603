/*
 * Returned by sign-in: both tokens, a flag saying whether a password still has to be set, and the
 * user's details.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 登录响应VO：令牌与用户信息
 */
@Data
public class LoginResponseVO {

    private String accessToken;
    private String refreshToken;
    private Boolean needSetPassword;
    private UserInfo userInfo;

    /**
     * Nested user summary set on userInfo; Lombok generates its accessors as well.
     */
    @Data
    public static class UserInfo {
        private Long id;
        private String account;
        private String nickname;
        private Integer type;
        private Long shopId;
        private LocalDateTime createTime;
    }
}
