/*
 * Request body naming a product and quantity for cart add or update calls.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 购物车DTO
 */
@Data
public class CartDTO {

    private Integer quantity;
    private Long productId;
}
