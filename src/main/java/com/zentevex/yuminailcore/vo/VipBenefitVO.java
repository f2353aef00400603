/*
 * One VIP benefit: its description, the VIP level it requires and timestamps, with Lombok
 * accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 会员权益VO
 */
@Data
public class VipBenefitVO {

    private Long id;
    private String benefitInfo;
    private String requiredVipLevel;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
