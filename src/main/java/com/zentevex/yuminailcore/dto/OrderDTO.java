/*
 * Order submission: the items to buy, plus a coupon id and that coupon's source type.
 */
package com.zentevex.yuminailcore.dto;

import java.util.List;

import lombok.Data;

/**
 * 下单请求DTO
 */
@Data
public class OrderDTO {

    private List<OrderItemDTO> items;
    private Long couponId;
    private String couponSourceType;
}
