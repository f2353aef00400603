package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_coupon_tag")
@EqualsAndHashCode(callSuper = true)
@Data
public class CouponTagDO extends BaseEntity {

    @TableField("coupon_id")
    private Long couponId;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("tag_id")
    private Long tagId;

    @TableField("is_available")
    private Integer isAvailable;
}
