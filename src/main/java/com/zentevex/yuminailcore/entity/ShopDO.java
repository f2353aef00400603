/*
 * Maps t_shop. isDelete is @TableLogic, so MyBatis-Plus adds a not-deleted condition to its
 * generated queries and turns deleteById into an update of that flag. Images are referenced by
 * file id: one cover id and a string of further ids.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 店铺实体类
 */
@TableName("t_shop")
@EqualsAndHashCode(callSuper = true)
@Data
public class ShopDO extends BaseEntity {

    @TableField("shop_name")
    private String shopName;

    @TableField("description")
    private String description;

    @TableField("address")
    private String address;

    @TableField("business_hours")
    private String businessHours;

    @TableField("cover_image_file_id")
    private Long coverImageFileId;

    @TableField("image_file_ids")
    private String imageFileIds;

    @TableLogic
    @TableField("is_delete")
    private Integer isDelete;
}
