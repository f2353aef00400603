package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class UserVO {

    private Long id;
    private String avatar;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    private Integer status;
    private Long shopId;
    private String shopName;
    private String nickname;
    private String account;
    private String phone;
    private String signature;
    private String level;
    private Integer type;
    private Long vipId;
}
