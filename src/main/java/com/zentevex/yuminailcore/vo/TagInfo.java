package com.zentevex.yuminailcore.vo;

import lombok.Data;

@Data
public class TagInfo {

    private Long id;
    private String tagName;
    private String textColor;
    private String bgColor;
    private String borderColor;
}
