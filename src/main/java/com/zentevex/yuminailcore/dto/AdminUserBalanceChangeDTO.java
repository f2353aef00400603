/*
 * Request body for an admin balance adjustment: the amount, the scene, an optional linked internal
 * order or external order number, and a remark.
 */
package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 后台调整用户余额请求DTO
 */
@Data
public class AdminUserBalanceChangeDTO {

    private BigDecimal amount;
    private String changeScene;
    private Long relatedOrderId;
    private String externalOrderNo;
    private String remark;
}
