/*
 * Maps one row of t_balance_change_detail, a ledger entry that records an amount and type against
 * a user's balance. Each entry also stores the balance before and after the change, the triggering
 * scene, optional order references, the operator and the change time.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 余额变动明细实体类
 */
@TableName("t_balance_change_detail")
@EqualsAndHashCode(callSuper = true)
@Data
public class BalanceChangeDetailDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("amount")
    private BigDecimal amount;

    @TableField("type")
    private String type;

    @TableField("current_balance")
    private BigDecimal currentBalance;

    @TableField("before_balance")
    private BigDecimal beforeBalance;

    @TableField("after_balance")
    private BigDecimal afterBalance;

    @TableField("change_scene")
    private String changeScene;

    /**
     * relatedOrderId and relatedOrderNo point to an internal order, while externalOrderNo holds an
     * outside reference. Any of them is null when the change has no such source.
     */
    @TableField("related_order_id")
    private Long relatedOrderId;

    @TableField("related_order_no")
    private String relatedOrderNo;

    @TableField("external_order_no")
    private String externalOrderNo;

    @TableField("operator_id")
    private Long operatorId;

    @TableField("remark")
    private String remark;

    @TableField("change_time")
    private LocalDateTime changeTime;
}
