package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName("t_comment")
@EqualsAndHashCode(callSuper = true)
@Data
public class CommentDO extends BaseEntity {

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("user_id")
    private Long userId;

    @TableField("shop_id")
    private Long shopId;

    @TableField("product_id")
    private Long productId;

    @TableField("parent_comment_id")
    private Long parentCommentId;

    @TableField("comment_content")
    private String commentContent;

    @TableField("like_count")
    private Integer likeCount;
}
