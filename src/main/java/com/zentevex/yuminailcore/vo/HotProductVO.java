package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class HotProductVO {

    private Long id;
    private String title;
    private BigDecimal price;
    private Integer likeCount;
}
