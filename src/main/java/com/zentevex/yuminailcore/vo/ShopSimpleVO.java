/*
 * Shop id and name only; the all-args constructor builds one as new ShopSimpleVO(id, shopName).
 */
package com.zentevex.yuminailcore.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 店铺简单信息VO（仅ID和名称）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShopSimpleVO {
    private Long id;
    private String shopName;
}
