package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_user")
@EqualsAndHashCode(callSuper = true)
@Data
public class UserDO extends BaseEntity {

    @TableField("nickname")
    private String nickname;

    @TableField("avatar")
    private String avatar;

    @TableLogic
    @TableField("is_delete")
    private Integer isDelete;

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

    @TableField("signature")
    private String signature;

    @TableField("account")
    private String account;

    @TableField("phone")
    private String phone;

    @TableField("password")
    private String password;

    @TableField("phone_verified")
    private Integer phoneVerified;

    @TableField("email_verified")
    private Integer emailVerified;

    @TableField("email")
    private String email;

}
