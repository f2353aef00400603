package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AdminUserBalanceChangeDTO {

    private BigDecimal amount;
    private String changeScene;
    private Long relatedOrderId;
    private String externalOrderNo;
    private String remark;
}
