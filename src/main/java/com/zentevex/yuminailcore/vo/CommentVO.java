/*
 * Holds one comment on a shop or product with its like count and timestamps. parentCommentId
 * refers to another comment's id. Lombok generates the accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 评论VO
 */
@Data
public class CommentVO {

    private Long id;
    private Long userId;
    private Long shopId;
    private Long productId;
    private String commentContent;
    private Long parentCommentId;
    private Integer likeCount;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
