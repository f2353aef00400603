package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class PermissionVO {

    private String permissionCode;
    private Long id;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    private String permissionName;
    private String permissionGroup;
    private String description;
}
