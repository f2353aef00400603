package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 余额变动数据传输对象
 * 用于传递用户余额变动的记录信息
 */
@Data
public class BalanceChangeDetailDTO {
    
    /**
     * 用户ID
     */
    private Long userId;
    
    /**
     * 变动金额
     */
    private BigDecimal amount;
    
    /**
     * 变动类型
     */
    private String type;
    
    /**
     * 当前账户余额
     */
    private BigDecimal currentBalance;
    
    /**
     * 变动前余额
     */
    private BigDecimal beforeBalance;
    
    /**
     * 变动后余额
     */
    private BigDecimal afterBalance;
    
    /**
     * 变动场景
     */
    private String changeScene;
    
    /**
     * 关联订单ID
     */
    private Long relatedOrderId;
    
    /**
     * 关联订单号
     */
    private String relatedOrderNo;
    
    /**
     * 外部订单号
     */
    private String externalOrderNo;
    
    /**
     * 操作人ID
     */
    private Long operatorId;
    
    /**
     * 备注信息
     */
    private String remark;
    
    /**
     * 变动时间
     */
    private LocalDateTime changeTime;
}
