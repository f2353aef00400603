/*
 * Assigns a list of permission ids to one user.
 */
package com.zentevex.yuminailcore.dto;

import java.util.List;

import lombok.Data;

/**
 * 用户权限分配DTO
 */
@Data
public class UserPermissionDTO {

    private Long userId;
    private List<Long> permissionIds;
}
