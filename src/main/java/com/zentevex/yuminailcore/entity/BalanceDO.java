/*
 * Maps t_balance: one user's current balance, running recharge total and last recharge time.
 * lastUpdateTime is a separate column from the inherited update_time.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户余额实体类
 */
@TableName("t_balance")
@EqualsAndHashCode(callSuper = true)
@Data
public class BalanceDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("amount")
    private BigDecimal amount;

    @TableField("total_recharge_amount")
    private BigDecimal totalRechargeAmount;

    @TableField("last_recharge_time")
    private LocalDateTime lastRechargeTime;

    @TableField("last_update_time")
    private LocalDateTime lastUpdateTime;
}
