package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class UserCouponVO {

    private Long id;
    private String sourceType;
    private Long couponId;
    private Integer couponType;
    private String discountValue;
    private String reduceAmount;
    private LocalDateTime endTime;
    private String statusName;
    private Integer status;
    private String couponTypeName;
    private String minAmount;
    private Boolean autoMatched;
    private LocalDateTime obtainTime;
    private LocalDateTime useTime;
    private String couponName;
    private LocalDateTime startTime;
    private String requiredVipLevel;
}
