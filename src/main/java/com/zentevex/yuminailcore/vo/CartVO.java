/*
 * Describes one cart line, with product details copied beside its unit price and quantity.
 * totalPrice is a separate stored field, not computed here. Lombok @Data generates the accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 购物车项VO
 */
@Data
public class CartVO {

    private Long id;
    private Long productId;
    private Long shopId;
    private String productTitle;
    private String productImage;
    private BigDecimal price;
    private Integer quantity;
    private BigDecimal totalPrice;
    private String tags;
    private String tagNames;
    private String approximateDuration;
    private String bookableArtists;
}
