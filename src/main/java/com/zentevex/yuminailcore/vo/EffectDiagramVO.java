package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class EffectDiagramVO {

    private Long id;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    private Long productId;
    private String category;
    private String imageFileIds;
    private String description;
    private BigDecimal price;
    private String duration;
    private String tag;
    private Integer likeCount;
}
