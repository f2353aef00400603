package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ShopVO {

    private Long id;
    private List<String> coverImageUrls;
    private List<String> imageUrls;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    private String shopName;
    private String description;
    private String address;
    private String businessHours;
    private Long coverImageFileId;
    private String imageFileIds;
}
