/*
 * One dashboard hot product: id, title, price and like count, with Lombok accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 仪表盘热门商品VO
 */
@Data
public class HotProductVO {

    private Long id;
    private String title;
    private BigDecimal price;
    private Integer likeCount;
}
