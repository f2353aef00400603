/*
 * Maps t_cart rows, each holding one product and its quantity for a user. isDelete is a plain
 * column rather than a @TableLogic field, so MyBatis-Plus does not filter deleted rows
 * automatically.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 购物车实体类
 */
@TableName("t_cart")
@EqualsAndHashCode(callSuper = true)
@Data
public class CartDO extends BaseEntity {

    @TableField("quantity")
    private Integer quantity;

    @TableField("user_id")
    private Long userId;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("product_id")
    private Long productId;
}
