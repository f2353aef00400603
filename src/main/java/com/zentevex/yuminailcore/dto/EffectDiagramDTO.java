/*
 * Effect diagram input linked to a product, with a category, image file ids as one string, a
 * description, a price, a duration and a tag.
 */
package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 效果图DTO
 */
@Data
public class EffectDiagramDTO {

    private Long productId;
    private String category;
    private String imageFileIds;
    private String description;
    private BigDecimal price;
    private String duration;
    private String tag;
}
