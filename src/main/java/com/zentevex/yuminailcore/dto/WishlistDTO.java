package com.zentevex.yuminailcore.dto;

import com.zentevex.yuminailcore.vo.ProductVO;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class WishlistDTO {

    private Long id;
    private Long userId;
    private Long productId;
    private LocalDateTime createTime;
    private ProductVO product;
}
