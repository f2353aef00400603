/*
 * Maps t_effect_diagram rows tied to a product through productId. Each row holds a category, image
 * file ids as one string, a description, a price, duration text, a single tag string and a like
 * count. Unlike ShopDO and UserDO, its isDelete is not marked @TableLogic, so plain selects still
 * return deleted rows.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 效果图实体类
 */
@TableName("t_effect_diagram")
@EqualsAndHashCode(callSuper = true)
@Data
public class EffectDiagramDO extends BaseEntity {

    @TableField("product_id")
    private Long productId;

    @TableField("category")
    private String category;

    @TableField("image_file_ids")
    private String imageFileIds;

    @TableField("description")
    private String description;

    @TableField("price")
    private BigDecimal price;

    @TableField("duration")
    private String duration;

    @TableField("tag")
    private String tag;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("like_count")
    private Integer likeCount;
}
