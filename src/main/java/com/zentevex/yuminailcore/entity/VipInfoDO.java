/*
 * Maps one row of t_vip_info through MyBatis-Plus: a user id, a VIP level string, start and expire
 * times, an activation method, a benefit id and an integer manual_override column, with Lombok
 * accessors and equality that includes BaseEntity fields.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("t_vip_info")
public class VipInfoDO extends BaseEntity {
    @TableField("user_id")
    private Long userId;
    @TableField("vip_level")
    private String vipLevel;
    @TableField("start_time")
    private LocalDateTime startTime;
    @TableField("expire_time")
    private LocalDateTime expireTime;
    @TableField("activation_method")
    private String activationMethod;
    @TableField("benefit_id")
    private Long benefitId;
    @TableField("manual_override")
    private Integer manualOverride;
}
