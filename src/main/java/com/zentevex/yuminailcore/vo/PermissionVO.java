/*
 * Holds a permission definition, with a code such as permission:assign, a display name, a group, a
 * description and timestamps. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 权限VO
 */
@Data
public class PermissionVO {

    private Long id;
    private String permissionCode;
    private String permissionName;
    private String permissionGroup;
    private String description;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
