/*
 * Full tag record: its name, its text, background and border colors as strings such as #ff66aa,
 * the owning shop and its timestamps.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 标签VO
 */
@Data
public class TagVO {

    private Long id;
    private String tagName;
    private String textColor;
    private String bgColor;
    private String borderColor;
    private Long shopId;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
