package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class OrderVO {

    private List<OrderItemVO> items;
    private Long id;
    private String statusText;
    private LocalDateTime createTime;
    private BigDecimal totalAmount;
    private BigDecimal actualAmount;
    private Long shopId;
    private String orderNo;
    private Integer status;
    private Long userId;
    private Long couponId;
    private Long userCouponId;
    private String couponSourceType;
    private String couponName;
}
