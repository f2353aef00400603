/*
 * Maps t_wishlist, a user's saved product stored as a user id and product id pair, without a
 * delete flag.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收藏实体类
 */
@TableName("t_wishlist")
@EqualsAndHashCode(callSuper = true)
@Data
public class WishlistDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("product_id")
    private Long productId;
}
