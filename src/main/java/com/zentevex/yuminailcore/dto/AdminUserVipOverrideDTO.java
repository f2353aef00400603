package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class AdminUserVipOverrideDTO {

    private String vipLevel;
}
