/*
 * Describes a product for clients. The stored strings (tags, imageFileIds, bookableArtists) sit
 * beside their list forms (tagList, tagInfos, imageUrls). Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 商品VO
 */
@Data
public class ProductVO {

    private Long id;
    private Long shopId;
    private String title;
    private String description;
    private String imageFileIds;
    private BigDecimal price;
    /**
     * Tag ids joined by ';' as the tests send them; a single id gives a one-element tagList.
     */
    private String tags;
    private Integer likeCount;
    private Integer collectCount;
    private String approximateDuration;
    private String bookableArtists;
    private String availableCoupons;
    private List<String> tagList;
    private List<TagInfo> tagInfos;
    private List<String> imageUrls;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
