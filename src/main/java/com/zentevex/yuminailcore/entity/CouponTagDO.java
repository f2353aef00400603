/*
 * Maps t_coupon_tag join rows between coupons and tags, so one coupon can reference many tags and
 * one tag can serve many coupons. isDelete here is not a @TableLogic field.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 优惠券与标签关联实体类，isAvailable 为 1 表示可用标签、0 表示不可用标签
 */
@TableName("t_coupon_tag")
@EqualsAndHashCode(callSuper = true)
@Data
public class CouponTagDO extends BaseEntity {

    @TableField("coupon_id")
    private Long couponId;

    @TableField("tag_id")
    private Long tagId;

    @TableField("is_available")
    private Integer isAvailable;

    @TableField("is_delete")
    private Integer isDelete;
}
