/*
 * Wishlist entry carrying the embedded product view alongside the raw user id, product id and
 * creation time.
 */
package com.zentevex.yuminailcore.dto;

import com.zentevex.yuminailcore.vo.ProductVO;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 收藏DTO
 */
@Data
public class WishlistDTO {

    private Long id;
    private ProductVO product;
    private Long userId;
    private Long productId;
    private LocalDateTime createTime;
}
