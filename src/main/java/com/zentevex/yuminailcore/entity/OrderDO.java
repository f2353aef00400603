/*
 * Maps t_order, the order header. It holds an order number, buyer, shop, the two amounts
 * totalAmount and actualAmount, and the coupon applied. The coupon is recorded both as the
 * template id couponId and as the held-coupon id userCouponId, together with its source type.
 * Lines are stored in OrderItemDO and joined by orderId.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单实体类
 */
@TableName("t_order")
@EqualsAndHashCode(callSuper = true)
@Data
public class OrderDO extends BaseEntity {

    @TableField("order_no")
    private String orderNo;

    @TableField("user_id")
    private Long userId;

    @TableField("shop_id")
    private Long shopId;

    @TableField("total_amount")
    private BigDecimal totalAmount;

    @TableField("actual_amount")
    private BigDecimal actualAmount;

    @TableField("coupon_id")
    private Long couponId;

    @TableField("user_coupon_id")
    private Long userCouponId;

    @TableField("coupon_source_type")
    private String couponSourceType;

    @TableField("status")
    private Integer status;

    @TableField("is_delete")
    private Integer isDelete;
}
