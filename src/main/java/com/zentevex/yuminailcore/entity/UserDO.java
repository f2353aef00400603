/*
 * Maps t_user, the account record for every kind of user, told apart by the integer type that
 * AuthInterceptor copies into the userType request attribute. Phone and email each have a verified
 * flag beside them. shopId ties the user to a shop, and level and vipId hold membership data.
 * isDelete is @TableLogic, so MyBatis-Plus hides deleted users from generated queries, including
 * AuthInterceptor's selectById.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户实体类，删除为逻辑删除
 */
@TableName("t_user")
@EqualsAndHashCode(callSuper = true)
@Data
public class UserDO extends BaseEntity {

    @TableField("account")
    private String account;

    @TableField("password")
    private String password;

    @TableField("nickname")
    private String nickname;

    @TableField("avatar")
    private String avatar;

    @TableField("phone")
    private String phone;

    @TableField("phone_verified")
    private Integer phoneVerified;

    @TableField("email")
    private String email;

    @TableField("email_verified")
    private Integer emailVerified;

    @TableField("signature")
    private String signature;

    @TableField("type")
    private Integer type;

    @TableField("status")
    private Integer status;

    @TableField("shop_id")
    private Long shopId;

    @TableField("level")
    private String level;

    @TableField("vip_id")
    private Long vipId;

    @TableLogic
    @TableField("is_delete")
    private Integer isDelete;
}
