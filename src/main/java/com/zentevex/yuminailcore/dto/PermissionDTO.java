/*
 * Permission definition input: code, display name, group and description.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 权限DTO
 */
@Data
public class PermissionDTO {

    private String permissionCode;
    private String permissionName;
    private String permissionGroup;
    private String description;
}
