package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class LoginIdentityVO {

    private Long id;
    private Long userId;
    private String loginMethod;
    private String inputValue;
    private LocalDateTime inputTime;
    private LocalDateTime updateTime;
    private Integer status;
}
