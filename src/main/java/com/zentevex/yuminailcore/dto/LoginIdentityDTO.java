package com.zentevex.yuminailcore.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户登录标识数据传输对象
 * 用于传递用户登录标识的信息
 */
@Data
public class LoginIdentityDTO {
    
    /**
     * 用户ID
     */
    private Long userId;
    
    /**
     * 登录方式
     */
    private String loginMethod;
    
    /**
     * 登录标识值
     */
    private String inputValue;
    
    /**
     * 输入时间
     */
    private LocalDateTime inputTime;
    
    /**
     * 登录标识状态
     */
    private Integer status;
}
