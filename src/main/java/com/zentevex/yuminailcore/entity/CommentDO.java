/*
 * Maps t_comment. parentCommentId links a reply to another comment in the same table, and
 * likeCount holds the stored like total. isDelete is an ordinary column that MyBatis-Plus does not
 * filter automatically.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 评论实体类
 */
@TableName("t_comment")
@EqualsAndHashCode(callSuper = true)
@Data
public class CommentDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("shop_id")
    private Long shopId;

    @TableField("product_id")
    private Long productId;

    @TableField("comment_content")
    private String commentContent;

    @TableField("parent_comment_id")
    private Long parentCommentId;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("like_count")
    private Integer likeCount;
}
