/*
 * Comment input: the author, shop, product and text, plus a parent comment id when the comment is
 * a reply.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 评论DTO
 */
@Data
public class CommentDTO {

    private Long userId;
    private Long shopId;
    private Long productId;
    private String commentContent;
    private Long parentCommentId;
}
