/*
 * Holds a user's balance record: the current amount, the running total of recharges and the
 * related timestamps. Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 余额VO
 */
@Data
public class BalanceVO {

    private Long id;
    private Long userId;
    private BigDecimal amount;
    private BigDecimal totalRechargeAmount;
    private LocalDateTime lastRechargeTime;
    private LocalDateTime lastUpdateTime;
    private LocalDateTime createTime;
}
