package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 修改手机号请求DTO
 */
@Data
public class UpdatePhoneRequestDTO {
    
    /**
     * 原手机号
     */
    private String oldPhone;
    
    /**
     * 新手机号
     */
    private String newPhone;
    
    /**
     * 验证码
     */
    private String verificationCode;
}
