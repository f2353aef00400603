/*
 * Carries a user's current balance, cumulative recharge total and last recharge time, mirroring
 * fields of BalanceDO.
 */
package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 余额DTO
 */
@Data
public class BalanceDTO {

    private Long userId;
    private BigDecimal amount;
    private BigDecimal totalRechargeAmount;
    private LocalDateTime lastRechargeTime;
}
