/*
 * Maps t_product_like, one row per user liking a product. Unlike most entities here, it has no
 * delete flag column.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商品点赞实体类
 */
@TableName("t_product_like")
@EqualsAndHashCode(callSuper = true)
@Data
public class ProductLikeDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("product_id")
    private Long productId;
}
