/*
 * Describes a user for the back office: shop and shop name, profile fields, level, numeric type,
 * VIP link and status; the tests read type 2 as a shop manager. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户VO
 */
@Data
public class UserVO {

    private Long id;
    private Long shopId;
    private String shopName;
    private String nickname;
    private String account;
    private String phone;
    private String avatar;
    private String signature;
    private String level;
    private Integer type;
    private Long vipId;
    private Integer status;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
