package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_balance")
@EqualsAndHashCode(callSuper = true)
@Data
public class BalanceDO extends BaseEntity {

    @TableField("last_update_time")
    private LocalDateTime lastUpdateTime;

    @TableField("user_id")
    private Long userId;

    @TableField("amount")
    private BigDecimal amount;

    @TableField("total_recharge_amount")
    private BigDecimal totalRechargeAmount;

    @TableField("last_recharge_time")
    private LocalDateTime lastRechargeTime;
}
