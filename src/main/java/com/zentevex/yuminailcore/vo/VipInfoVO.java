/*
 * A user's VIP record: level, validity window, activation method, linked benefit, a manualOverride
 * flag stored as an Integer, and timestamps.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * VIP信息VO
 */
@Data
public class VipInfoVO {

    private Long id;
    private Long userId;
    private String vipLevel;
    private LocalDateTime startTime;
    private LocalDateTime expireTime;
    private String activationMethod;
    private Long benefitId;
    private Integer manualOverride;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
