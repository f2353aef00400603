/*
 * Describes one order line: product, unit price, quantity and line total, the appointment time as
 * text, and the booked artist's id, name and avatar. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单项VO
 */
@Data
public class OrderItemVO {

    private Long id;
    private Long productId;
    private String productTitle;
    private String productImage;
    private BigDecimal totalPrice;
    private Integer quantity;
    private BigDecimal price;
    private String appointmentTime;
    private Long artistId;
    private String artistName;
    private String artistAvatar;
}
