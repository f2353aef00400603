/*
 * Maps one row of table t_vip_benefit to an object through MyBatis-Plus, with Lombok generating
 * accessors and an equals/hashCode that also compares the inherited BaseEntity fields.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("t_vip_benefit")
public class VipBenefitDO extends BaseEntity {
    @TableField("benefit_info")
    private String benefitInfo;
    @TableField("required_vip_level")
    private String requiredVipLevel;
    @TableField("level_rank")
    private Integer levelRank;
    /**
     * BigDecimal keeps the threshold amount exact, with no binary floating-point rounding.
     */
    @TableField("recharge_threshold")
    private BigDecimal rechargeThreshold;
    @TableField("status")
    private Integer status;
}
