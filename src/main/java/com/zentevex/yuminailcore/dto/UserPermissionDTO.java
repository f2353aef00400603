package com.zentevex.yuminailcore.dto;

import java.util.List;

import lombok.Data;

@Data
public class UserPermissionDTO {

    private Long userId;
    private List<Long> permissionIds;
}
