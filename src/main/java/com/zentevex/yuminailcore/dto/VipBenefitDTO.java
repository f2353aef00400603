package com.zentevex.yuminailcore.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 会员权益DTO
 */
@Data
public class VipBenefitDTO {
    
    /**
     * 权益信息
     */
    private String benefitInfo;
    
    /**
     * 必须达到的VIP等级
     */
    private String requiredVipLevel;
    
    /**
     * 对应VIP等级
     */
    private Integer levelRank;
    
    /**
     * 充值门槛
     */
    private BigDecimal rechargeThreshold;
    
    /**
     * 权益可用状态
     */
    private Integer status;
}
