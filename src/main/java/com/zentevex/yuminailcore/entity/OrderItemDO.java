/*
 * Maps t_order_item, one line of an order joined to OrderDO through orderId, with product,
 * quantity, booked artist and appointment time. price is a column on the line itself, so editing
 * the product row leaves recorded lines unchanged.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单项实体类
 */
@TableName("t_order_item")
@EqualsAndHashCode(callSuper = true)
@Data
public class OrderItemDO extends BaseEntity {

    @TableField("product_id")
    private Long productId;

    @TableField("price")
    private BigDecimal price;

    @TableField("appointment_time")
    private LocalDateTime appointmentTime;

    @TableField("order_id")
    private Long orderId;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("artist_id")
    private Long artistId;

    @TableField("quantity")
    private Integer quantity;
}
