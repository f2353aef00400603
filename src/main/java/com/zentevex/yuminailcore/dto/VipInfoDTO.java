package com.zentevex.yuminailcore.dto;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 用户VIP信息DTO
 */
@Data
public class VipInfoDTO {
    
    /**
     * 用户ID
     */
    private Long userId;
    
    /**
     * VIP等级
     */
    private String vipLevel;

    /**
     * VIP开通有效期开始时间
     */
    private LocalDateTime startTime;
    
    /**
     * VIP到期时间
     */
    private LocalDateTime expireTime;
    
    /**
     * 开通方式
     */
    private String activationMethod;
    
    /**
     * 权益ID
     */
    private Long benefitId;
    
    /**
     * 是否手动提升
     */
    private Integer manualOverride;
}
