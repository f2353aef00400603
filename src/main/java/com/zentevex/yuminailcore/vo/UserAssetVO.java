package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户资产信息VO
 * 包含余额、充值记录、VIP信息等
 */
@Data
public class UserAssetVO {

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 账户余额
     */
    private BigDecimal balance;

    /**
     * 累计充值金额
     */
    private BigDecimal totalRechargeAmount;

    /**
     * 最近充值记录时间
     */
    private LocalDateTime lastRechargeTime;

    /**
     * VIP信息ID
     */
    private Long vipInfoId;

    /**
     * VIP等级名称
     */
    private String vipLevel;

    /**
     * VIP权益ID
     */
    private Long benefitId;

    /**
     * VIP权益详情
     */
    private String benefitInfo;

    /**
     * 是否手动设置VIP
     */
    private Boolean manualOverride;

    /**
     * VIP开始时间
     */
    private LocalDateTime vipStartTime;

    /**
     * VIP到期时间
     */
    private LocalDateTime vipExpireTime;

}
