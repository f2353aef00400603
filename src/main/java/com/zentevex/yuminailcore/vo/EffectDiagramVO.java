/*
 * Holds one effect image entry for a product: category, image file ids kept as a single string,
 * description, price, duration, tag and like count, with timestamps. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 效果图VO
 */
@Data
public class EffectDiagramVO {

    private Long id;
    private Long productId;
    private String category;
    private String imageFileIds;
    private String description;
    private BigDecimal price;
    private String duration;
    private String tag;
    private Integer likeCount;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
