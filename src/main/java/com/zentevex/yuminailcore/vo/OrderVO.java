/*
 * Describes an order with its lines in items. It carries the amount before and after discount, the
 * coupon used and its source type, and a numeric status beside its display text. Lombok generates
 * accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 订单VO
 */
@Data
public class OrderVO {

    private Long id;
    private List<OrderItemVO> items;
    private String orderNo;
    private Long userId;
    private Long shopId;
    private BigDecimal totalAmount;
    private BigDecimal actualAmount;
    private Long couponId;
    private Long userCouponId;
    private String couponSourceType;
    private Integer status;
    private String statusText;
    private String couponName;
    private LocalDateTime createTime;
}
