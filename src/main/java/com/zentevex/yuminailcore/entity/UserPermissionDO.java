/*
 * Maps t_user_permission, which grants one permission to one user. createBy records the id of the
 * user who made the grant, and the table has no delete flag column.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户权限关联实体类
 */
@TableName("t_user_permission")
@EqualsAndHashCode(callSuper = true)
@Data
public class UserPermissionDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("permission_id")
    private Long permissionId;

    @TableField("create_by")
    private Long createBy;
}
