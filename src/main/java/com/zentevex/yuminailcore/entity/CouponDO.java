/*
 * Maps t_coupon, a coupon template with its issue counts, validity window, owning shop, scene,
 * required VIP level and auto-match flag. discountValue, minAmount and reduceAmount hold the
 * pricing inputs, which are read according to couponType. totalCount and usedCount track issuance.
 * isDelete is a plain column that queries are not filtered on automatically.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 优惠券实体类
 */
@TableName("t_coupon")
@EqualsAndHashCode(callSuper = true)
@Data
public class CouponDO extends BaseEntity {

    @TableField("coupon_code")
    private String couponCode;

    @TableField("coupon_name")
    private String couponName;

    @TableField("coupon_type")
    private Integer couponType;

    @TableField("discount_value")
    private BigDecimal discountValue;

    @TableField("min_amount")
    private BigDecimal minAmount;

    @TableField("reduce_amount")
    private BigDecimal reduceAmount;

    @TableField("total_count")
    private Integer totalCount;

    @TableField("used_count")
    private Integer usedCount;

    @TableField("start_time")
    private LocalDateTime startTime;

    @TableField("end_time")
    private LocalDateTime endTime;

    @TableField("status")
    private Integer status;

    @TableField("shop_id")
    private Long shopId;

    @TableField("coupon_scene")
    private String couponScene;

    @TableField("required_vip_level")
    private String requiredVipLevel;

    @TableField("auto_match")
    private Integer autoMatch;

    @TableField("is_delete")
    private Integer isDelete;
}
