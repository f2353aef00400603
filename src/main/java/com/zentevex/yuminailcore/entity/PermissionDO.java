/*
 * Maps t_permission, one named permission per row with a code, display name, group and
 * description. UserPermissionDO grants these permissions to users through permissionId.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 权限定义实体类
 */
@TableName("t_permission")
@EqualsAndHashCode(callSuper = true)
@Data
public class PermissionDO extends BaseEntity {

    @TableField("permission_code")
    private String permissionCode;

    @TableField("permission_name")
    private String permissionName;

    @TableField("permission_group")
    private String permissionGroup;

    @TableField("description")
    private String description;

    @TableField("is_delete")
    private Integer isDelete;
}
