/*
 * Describes a shop: name, description, address, business hours as free text such as 9:00-21:00,
 * cover and gallery images both as file ids and as URL lists, and timestamps.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 店铺VO
 */
@Data
public class ShopVO {

    private Long id;
    private String shopName;
    private String description;
    private String address;
    private String businessHours;
    private Long coverImageFileId;
    private List<String> coverImageUrls;
    private String imageFileIds;
    private List<String> imageUrls;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
