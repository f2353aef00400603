/*
 * Maps t_user_coupon, one coupon held by a user that points to its CouponDO template through
 * couponId, with a status, obtain time and use time. OrderDO refers to these rows through
 * userCouponId.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户持有的优惠券实体类
 */
@TableName("t_user_coupon")
@EqualsAndHashCode(callSuper = true)
@Data
public class UserCouponDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("coupon_id")
    private Long couponId;

    @TableField("status")
    private Integer status;

    @TableField("obtain_time")
    private LocalDateTime obtainTime;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("use_time")
    private LocalDateTime useTime;
}
