/*
 * Tag input: display name, the text, background and border colors, and the owning shop.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 标签DTO
 */
@Data
public class TagDTO {

    private String tagName;
    private String textColor;
    private String bgColor;
    private String borderColor;
    private Long shopId;
}
