/*
 * Request body carrying the VIP level an administrator sets on a user.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 后台手动设置VIP等级请求DTO
 */
@Data
public class AdminUserVipOverrideDTO {

    private String vipLevel;
}
