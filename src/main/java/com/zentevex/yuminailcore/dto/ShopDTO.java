/*
 * Shop input: name, description, address, business hours, one cover image file id, and a string of
 * further image file ids.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 店铺DTO
 */
@Data
public class ShopDTO {

    private String shopName;
    private String description;
    private String address;
    private String businessHours;
    private Long coverImageFileId;
    private String imageFileIds;
}
