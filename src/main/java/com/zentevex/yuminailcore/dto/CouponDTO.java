package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 优惠券数据传输对象（Data Transfer Object）
 * 用于传输优惠券相关数据
 */
@Data
public class CouponDTO {
    
    /**
     * 优惠券码
     */
    private String couponCode;
    
    /**
     * 优惠券名称
     */
    private String couponName;
    
    /**
     * 优惠券类型
     */
    private Integer couponType;
    
    /**
     * 折扣值
     */
    private BigDecimal discountValue;
    
    /**
     * 最低消费金额
     */
    private BigDecimal minAmount;
    
    /**
     * 减免金额
     */
    private BigDecimal reduceAmount;
    
    /**
     * 优惠券发行总量
     */
    private Integer totalCount;
    
    /**
     * 优惠券生效开始时间
     */
    private LocalDateTime startTime;
    
    /**
     * 优惠券生效结束时间
     */
    private LocalDateTime endTime;
    
    /**
     * 店铺ID
     */
    private Long shopId;
    
    /**
     * 优惠券使用场景
     */
    private String couponScene;
    
    /**
     * 优惠券使用所需VIP等级
     */
    private String requiredVipLevel;
    
    /**
     * 是否自动匹配
     */
    private Integer autoMatch;
    
    /**
     * 适用标签ID列表，支持多个标签
     */
    private List<Long> availableTagIds;
    
    /**
     * 不适用标签ID列表，支持多个标签
     */
    private List<Long> unavailableTagIds;
}
