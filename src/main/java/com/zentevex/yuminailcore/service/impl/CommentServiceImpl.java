/*
 * Stores and queries comments on shops and products, including replies linked through a parent
 * comment id. Deletion is logical: rows stay in the table with isDelete set to 1. Create starts a
 * comment at 0, and every list query filters on isDelete 0, so removed comments drop out of
 * listings. All reads go through convertToVO, which also exposes the like count and timestamps
 * that these methods never write.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.CommentDTO;
import com.zentevex.yuminailcore.entity.CommentDO;
import com.zentevex.yuminailcore.mapper.CommentMapper;
import com.zentevex.yuminailcore.service.CommentService;
import com.zentevex.yuminailcore.vo.CommentVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CommentServiceImpl extends ServiceImpl<CommentMapper, CommentDO> implements CommentService {
    
    private final CommentMapper commentMapper;
    
    /**
     * isDelete is set to 0 so the new comment passes the listing filter. The generated id is read
     * back from the entity after the insert.
     */
    @Override
    public Long createComment(CommentDTO commentDTO) {
        CommentDO commentDO = new CommentDO();
        commentDO.setUserId(commentDTO.getUserId());
        commentDO.setShopId(commentDTO.getShopId());
        commentDO.setProductId(commentDTO.getProductId());
        commentDO.setCommentContent(commentDTO.getCommentContent());
        commentDO.setParentCommentId(commentDTO.getParentCommentId());
        commentDO.setIsDelete(0);
        
        commentMapper.insert(commentDO);
        return commentDO.getId();
    }
    
    /**
     * Overwrites owner, shop, product, content and parent from the DTO but leaves isDelete and
     * likeCount as loaded. An unknown id returns false with no write.
     */
    @Override
    public boolean updateComment(Long id, CommentDTO commentDTO) {
        CommentDO commentDO = commentMapper.selectById(id);
        if (commentDO == null) {
            return false;
        }
        
        commentDO.setUserId(commentDTO.getUserId());
        commentDO.setShopId(commentDTO.getShopId());
        commentDO.setProductId(commentDTO.getProductId());
        commentDO.setCommentContent(commentDTO.getCommentContent());
        commentDO.setParentCommentId(commentDTO.getParentCommentId());
        
        return commentMapper.updateById(commentDO) > 0;
    }
    
    /**
     * Marks the row deleted through updateById instead of calling deleteById, so the row stays in
     * the table. An unknown id returns false.
     */
    @Override
    public boolean deleteComment(Long id) {
        CommentDO commentDO = commentMapper.selectById(id);
        if (commentDO == null) {
            return false;
        }
        
        // 逻辑删除
        commentDO.setIsDelete(1);
        return commentMapper.updateById(commentDO) > 0;
    }
    
    /**
     * Returns null when no row has the id. The isDelete filter is applied by the list methods, not
     * by this lookup.
     */
    @Override
    public CommentVO getCommentById(Long id) {
        CommentDO commentDO = commentMapper.selectById(id);
        if (commentDO == null) {
            return null;
        }
        
        return convertToVO(commentDO);
    }
    
    @Override
    public List<CommentVO> listAllComments() {
        // Every listing starts from the isDelete = 0 condition, and the methods below each add one
        // more equality filter.
        List<CommentDO> commentDOs = commentMapper.selectList(
                Wrappers.lambdaQuery(CommentDO.class).eq(CommentDO::getIsDelete, 0));
        return commentDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    @Override
    public List<CommentVO> listCommentsByUserId(Long userId) {
        List<CommentDO> commentDOs = commentMapper.selectList(
                Wrappers.lambdaQuery(CommentDO.class).eq(CommentDO::getIsDelete, 0)
                        .eq(CommentDO::getUserId, userId));
        return commentDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    @Override
    public List<CommentVO> listCommentsByShopId(Long shopId) {
        List<CommentDO> commentDOs = commentMapper.selectList(
                Wrappers.lambdaQuery(CommentDO.class).eq(CommentDO::getIsDelete, 0)
                        .eq(CommentDO::getShopId, shopId));
        return commentDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    @Override
    public List<CommentVO> listCommentsByProductId(Long productId) {
        List<CommentDO> commentDOs = commentMapper.selectList(
                Wrappers.lambdaQuery(CommentDO.class).eq(CommentDO::getIsDelete, 0)
                        .eq(CommentDO::getProductId, productId));
        return commentDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    /**
     * Returns only the direct replies to the given comment, not deeper levels of the thread. A
     * null parent id becomes an equality test that SQL comparison never satisfies, so it matches
     * no rows.
     */
    @Override
    public List<CommentVO> listCommentsByParentCommentId(Long parentCommentId) {
        List<CommentDO> commentDOs = commentMapper.selectList(
                Wrappers.lambdaQuery(CommentDO.class).eq(CommentDO::getIsDelete, 0)
                        .eq(CommentDO::getParentCommentId, parentCommentId));
        return commentDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    /**
     * likeCount, createTime and updateTime are read from the entity, but no write method here sets
     * them.
     */
    private CommentVO convertToVO(CommentDO commentDO) {
        CommentVO commentVO = new CommentVO();
        commentVO.setId(commentDO.getId());
        commentVO.setUserId(commentDO.getUserId());
        commentVO.setShopId(commentDO.getShopId());
        commentVO.setProductId(commentDO.getProductId());
        commentVO.setCommentContent(commentDO.getCommentContent());
        commentVO.setParentCommentId(commentDO.getParentCommentId());
        commentVO.setLikeCount(commentDO.getLikeCount());
        commentVO.setCreateTime(commentDO.getCreateTime());
        commentVO.setUpdateTime(commentDO.getUpdateTime());
        return commentVO;
    }
}
