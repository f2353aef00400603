/*
 * One ordered line: product, quantity, chosen artist, and the appointment time sent as a string.
 */
package com.zentevex.yuminailcore.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 订单项DTO
 */
@Data
public class OrderItemDTO {

    private Integer quantity;
    private Long productId;
    private Long artistId;
    private String appointmentTime;
}
