package com.zentevex.yuminailcore.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录请求参数DTO
 */
@Getter
@Setter
public class LoginRequestDTO {
    
    /**
     * 登录账号（可以是手机号、邮箱、用户名等）
     */
    private String account;
    
    /**
     * 登录密码
     */
    private String password;

    /**
     * 是否记住我
     */
    private Boolean rememberMe;

    /**
     * 店铺ID
     */
    private Long shopId;

}
