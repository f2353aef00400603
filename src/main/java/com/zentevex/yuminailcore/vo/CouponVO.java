/*
 * Describes a coupon definition: rule amounts as BigDecimal, issue counts, validity window, owning
 * shop and required VIP level, plus display names and the tag lists it can and cannot apply to.
 * Lombok @Data generates the accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.util.List;
import java.time.LocalDateTime;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 优惠券VO
 */
@Data
public class CouponVO {

    private Long id;
    private String couponCode;
    private String couponName;
    private Integer couponType;
    private String couponTypeName;
    private BigDecimal discountValue;
    private BigDecimal minAmount;
    private BigDecimal reduceAmount;
    private Integer totalCount;
    private Integer usedCount;
    /**
     * A stored field, not derived here from totalCount and usedCount; whoever fills this object
     * must keep the three consistent, so 100 total and 30 used should carry 70.
     */
    private Integer remainingCount;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer status;
    private Long shopId;
    private String couponScene;
    private String requiredVipLevel;
    private Integer autoMatch;
    private String shopName;
    private String statusName;
    private List<TagVO> availableTags;
    private List<TagVO> unavailableTags;
}
