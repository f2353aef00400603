/*
 * User input mirroring UserDO's account, password, profile, type, shop, level and VIP id fields.
 * The verification flags and status are not carried.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 用户DTO
 */
@Data
public class UserDTO {

    private String account;
    private Long shopId;
    private String phone;
    private String nickname;
    private String password;
    private String signature;
    private String level;
    private Integer type;
    private Long vipId;
    private String avatar;
}
