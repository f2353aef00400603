/*
 * Exposes comment create, update, delete, single lookup and several filtered listings as REST
 * endpoints. Because the class maps both /comment and /api/comment, each handler answers at two
 * URLs. Every handler passes its path variables or JSON body unchanged to the injected
 * CommentService and wraps whatever the service returns in Result.success. No handler checks,
 * filters or reshapes data itself, and an exception thrown by the service is not turned into an
 * error Result here.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.CommentDTO;
import com.zentevex.yuminailcore.service.CommentService;
import com.zentevex.yuminailcore.vo.CommentVO;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 评论控制器
 */
@RestController
@RequestMapping({"/comment", "/api/comment"})
public class CommentController {

    // The only collaborator, set once in the constructor. Every endpoint delegates to it, so any
    // validation and persistence rules sit behind this call.
    private final CommentService commentService;

    /**
     * 创建评论
     */
    @PostMapping("/create")
    public Result<Long> createComment(@RequestBody CommentDTO commentDTO) {
        // The body binds from JSON by field name, and the service's returned id becomes the
        // response data as is.
        Long id = commentService.createComment(commentDTO);
        return Result.success(id);
    }

    /**
     * 更新评论
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateComment(@PathVariable Long id, @RequestBody CommentDTO commentDTO) {
        // The id comes from the URL path, not the body, and is handed to the service as a separate
        // argument next to the DTO.
        boolean success = commentService.updateComment(id, commentDTO);
        return Result.success(success);
    }

    /**
     * 删除评论
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteComment(@PathVariable Long id) {
        // A false from the service still produces a success Result, so callers must read the
        // boolean payload to learn whether anything was removed.
        boolean success = commentService.deleteComment(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取评论
     */
    @GetMapping("/get/{id}")
    public Result<CommentVO> getCommentById(@PathVariable Long id) {
        // Whatever the service returns, including null, is wrapped as a success.
        CommentVO commentVO = commentService.getCommentById(id);
        return Result.success(commentVO);
    }

    /**
     * 获取所有评论
     */
    @GetMapping("/list/all")
    public Result<List<CommentVO>> listAllComments() {
        // This listing is unfiltered and returns the whole result with no paging.
        List<CommentVO> commentVOs = commentService.listAllComments();
        return Result.success(commentVOs);
    }

    /**
     * 根据用户ID获取评论列表
     */
    @GetMapping("/list/user/{userId}")
    public Result<List<CommentVO>> listCommentsByUserId(@PathVariable Long userId) {
        List<CommentVO> commentVOs = commentService.listCommentsByUserId(userId);
        return Result.success(commentVOs);
    }

    /**
     * 根据店铺ID获取评论列表
     */
    @GetMapping("/list/shop/{shopId}")
    public Result<List<CommentVO>> listCommentsByShopId(@PathVariable Long shopId) {
        List<CommentVO> commentVOs = commentService.listCommentsByShopId(shopId);
        return Result.success(commentVOs);
    }

    /**
     * 根据产品ID获取评论列表
     */
    @GetMapping("/list/product/{productId}")
    public Result<List<CommentVO>> listCommentsByProductId(@PathVariable Long productId) {
        List<CommentVO> commentVOs = commentService.listCommentsByProductId(productId);
        return Result.success(commentVOs);
    }

    /**
     * 根据父评论ID获取回复列表
     */
    @GetMapping("/list/parent/{parentCommentId}")
    public Result<List<CommentVO>> listCommentsByParentCommentId(@PathVariable Long parentCommentId) {
        // Lists the replies under a parent comment. It is the one listing keyed by another comment
        // rather than by a user, shop or product.
        List<CommentVO> commentVOs = commentService.listCommentsByParentCommentId(parentCommentId);
        return Result.success(commentVOs);
    }

// Constructor injection lets Spring supply the service and keeps the field final.
public CommentController(final CommentService commentService) {
    this.commentService = commentService;
}
}
