/*
 * Maps one row of t_product to a MyBatis-Plus entity, binding each field to its named column, with
 * image ids, tags, artists and coupons kept as plain strings. Because is_delete is marked
 * @TableLogic, MyBatis-Plus deletes turn into flag updates and its queries skip flagged rows.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * equals and hashCode also compare the inherited BaseEntity fields, so two products with equal own
 * fields still differ when those inherited values differ.
 */
@TableName("t_product")
@EqualsAndHashCode(callSuper = true)
@Data
public class ProductDO extends BaseEntity {

    @TableField("shop_id")
    private Long shopId;

    @TableField("title")
    private String title;

    @TableField("description")
    private String description;

    @TableField("image_file_ids")
    private String imageFileIds;

    @TableField("price")
    private BigDecimal price;

    @TableField("tags")
    private String tags;

    @TableField("like_count")
    private Integer likeCount;

    @TableField("collect_count")
    private Integer collectCount;

    @TableField("approximate_duration")
    private String approximateDuration;

    @TableField("bookable_artists")
    private String bookableArtists;

    @TableField("available_coupons")
    private String availableCoupons;

    /**
     * 逻辑删除标记
     */
    @TableLogic
    @TableField("is_delete")
    private Integer isDelete;
    
}
