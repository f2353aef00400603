/*
 * One coupon held by a user: the holding status with the obtain and use times, plus copied coupon
 * details, its validity window, how it was obtained and the VIP level it needs.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户优惠券VO，金额以字符串给出
 */
@Data
public class UserCouponVO {

    private Long id;
    private Integer status;
    private String statusName;
    private LocalDateTime obtainTime;
    private LocalDateTime useTime;
    private Long couponId;
    private String couponName;
    private Integer couponType;
    private String couponTypeName;
    private String discountValue;
    private String minAmount;
    private String reduceAmount;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String sourceType;
    private String requiredVipLevel;
    /**
     * Boolean here, whereas CouponVO carries its autoMatch as an Integer.
     */
    private Boolean autoMatched;
}
