/*
 * A tag's id, its name and its three display colors, attached to products for display.
 */
package com.zentevex.yuminailcore.vo;

import lombok.Data;

/**
 * 商品上展示的标签信息
 */
@Data
public class TagInfo {

    private Long id;
    private String tagName;
    private String textColor;
    private String bgColor;
    private String borderColor;
}
