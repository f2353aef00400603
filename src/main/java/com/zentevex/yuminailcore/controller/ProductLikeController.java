/*
 * Exposes per-user like, unlike and like-status endpoints for products. Each handler takes the
 * user id from a request attribute and the product id from the path, passes both to
 * ProductLikeService, and wraps the outcome in Result.success.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.service.ProductLikeService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商品点赞控制器
 * 提供商品点赞/取消点赞的HTTP接口
 */
@RestController
@RequestMapping("/product-like")
@RequiredArgsConstructor
public class ProductLikeController {

    private final ProductLikeService productLikeService;

    /**
     * 点赞商品
     */
    @PostMapping("/like/{productId}")
    public Result<Boolean> likeProduct(@RequestAttribute("userId") Long userId, @PathVariable Long productId) {
        // The request must already carry a "userId" attribute set earlier in request handling, or
        // Spring rejects the call before this runs. The reply is always true once addLike returns,
        // so a failure shows up only as an exception from the service.
        productLikeService.addLike(userId, productId);
        return Result.success(true);
    }

    /**
     * 取消点赞
     */
    @PostMapping("/unlike/{productId}")
    public Result<Boolean> unlikeProduct(@RequestAttribute("userId") Long userId, @PathVariable Long productId) {
        // Like the like endpoint, this reports true whenever removeLike returns normally.
        productLikeService.removeLike(userId, productId);
        return Result.success(true);
    }

    /**
     * 检查用户是否已点赞商品
     */
    @GetMapping("/check/{productId}")
    public Result<Boolean> checkLikeStatus(@RequestAttribute("userId") Long userId, @PathVariable Long productId) {
        boolean isLiked = productLikeService.isProductLiked(userId, productId);
        return Result.success(isLiked);
    }
}
