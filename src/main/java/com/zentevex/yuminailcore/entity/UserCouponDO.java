package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_user_coupon")
@EqualsAndHashCode(callSuper = true)
@Data
public class UserCouponDO extends BaseEntity {

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("user_id")
    private Long userId;

    @TableField("status")
    private Integer status;

    @TableField("use_time")
    private LocalDateTime useTime;

    @TableField("coupon_id")
    private Long couponId;

    @TableField("obtain_time")
    private LocalDateTime obtainTime;
}
