/*
 * Records one login identity of a user: the method, the value entered, when it was entered and its
 * status. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 登录身份VO
 */
@Data
public class LoginIdentityVO {

    private Long id;
    private Long userId;
    private String loginMethod;
    private String inputValue;
    private LocalDateTime inputTime;
    private Integer status;
    private LocalDateTime updateTime;
}
