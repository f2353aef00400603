package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class BalanceVO {

    private Long id;
    private LocalDateTime createTime;
    private Long userId;
    private BigDecimal amount;
    private BigDecimal totalRechargeAmount;
    private LocalDateTime lastRechargeTime;
    private LocalDateTime lastUpdateTime;
}
