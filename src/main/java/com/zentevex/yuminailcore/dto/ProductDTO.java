/*
 * Product input for a shop. Bookable artists, image file ids, tags and available coupons are all
 * carried as plain strings rather than lists.
 */
package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 商品DTO
 */
@Data
public class ProductDTO {

    private Long shopId;
    private String bookableArtists;
    private String title;
    private String description;
    private String imageFileIds;
    private BigDecimal price;
    private String tags;
    private String approximateDuration;
    private String availableCoupons;
}
