package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class TagVO {

    private Long id;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    private String tagName;
    private String textColor;
    private String bgColor;
    private String borderColor;
    private Long shopId;
}
