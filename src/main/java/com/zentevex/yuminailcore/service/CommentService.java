/*
 * Declares the comment service contract: CommentDTO in, CommentVO out, MyBatis-Plus IService CRUD
 * over CommentDO, and list lookups by user, shop, product or parent comment.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.CommentDTO;
import com.zentevex.yuminailcore.entity.CommentDO;
import com.zentevex.yuminailcore.vo.CommentVO;

import java.util.List;

public interface CommentService extends IService<CommentDO> {

    Long createComment(CommentDTO dto);

    boolean updateComment(Long id, CommentDTO dto);

    boolean deleteComment(Long id);

    CommentVO getCommentById(Long id);

    List<CommentVO> listAllComments();

    List<CommentVO> listCommentsByUserId(Long userId);

    List<CommentVO> listCommentsByShopId(Long shopId);

    List<CommentVO> listCommentsByProductId(Long productId);

    /**
     * Looks up by the parent comment ID rather than by the comment's own ID.
     */
    List<CommentVO> listCommentsByParentCommentId(Long parentCommentId);
}
