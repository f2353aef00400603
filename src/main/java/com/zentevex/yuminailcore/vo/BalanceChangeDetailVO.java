/*
 * Holds one balance change as returned to clients: the amount and type, the balance before and
 * after it, the scene, a system or external order reference, the operator, remark and time, and
 * the user's nickname. Lombok @Data generates the accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 余额变动明细VO
 */
@Data
public class BalanceChangeDetailVO {

    private Long id;
    private Long userId;
    private BigDecimal amount;
    private String type;
    private BigDecimal currentBalance;
    private BigDecimal beforeBalance;
    private BigDecimal afterBalance;
    private String changeScene;
    private Long relatedOrderId;
    private String relatedOrderNo;
    private String externalOrderNo;
    private Long operatorId;
    private String remark;
    private LocalDateTime changeTime;
    private String userNickname;
}
