/*
 * Maps t_tag, a display label with text, background and border colors, scoped to a shop by shopId.
 * Coupons refer to tags through CouponTagDO. isDelete is a plain column that is not filtered
 * automatically.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 标签实体类
 */
@TableName("t_tag")
@EqualsAndHashCode(callSuper = true)
@Data
public class TagDO extends BaseEntity {

    @TableField("tag_name")
    private String tagName;

    @TableField("text_color")
    private String textColor;

    @TableField("bg_color")
    private String bgColor;

    @TableField("border_color")
    private String borderColor;

    @TableField("shop_id")
    private Long shopId;

    @TableField("is_delete")
    private Integer isDelete;
}
