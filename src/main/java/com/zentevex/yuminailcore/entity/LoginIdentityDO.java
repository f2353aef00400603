package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * 登录身份信息实体类
 * 用于记录用户登录凭证信息
 */
@TableName("t_login_identity")
@EqualsAndHashCode(callSuper = true)
@Data
public class LoginIdentityDO extends BaseEntity {
    
    /**
     * 用户ID
     */
    @TableField("user_id")
    private Long userId;
    
    /**
     * 登录方式(手机号/邮箱/微信openid等)
     */
    @TableField("login_method")
    private String loginMethod;

    /**
     * 输入值(手机号/邮箱/oauth2/SMS等)
     */
    @TableField("input_value")
    private String inputValue;

    /**
     * 输入时间
     */
    @TableField("input_time")
    private LocalDateTime inputTime;
    
    /**
     * 状态信息,如是否有效
     */
    @TableField("status")
    private Integer status;

}
