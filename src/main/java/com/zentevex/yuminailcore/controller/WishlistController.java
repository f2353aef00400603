/*
 * Serves a logged-in user's product wishlist over HTTP under /wishlist: add and remove read
 * productId from a JSON body, check reads it from a query parameter, and list returns every entry.
 * Each handler takes userId from a request attribute that must already be set on the request,
 * passes the work to WishlistService and wraps the outcome in Result.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.WishlistDTO;
import com.zentevex.yuminailcore.service.WishlistService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 收藏控制器
 * 负责处理商品收藏相关的接口
 */
@RestController
@RequestMapping("/wishlist")
public class WishlistController {

    /**
     * Field-injected by Spring; it is the only collaborator and is shared by all four handlers.
     */
    @Autowired
    private WishlistService wishlistService;

    /**
     * 添加商品到收藏
     * @param request 包含商品ID的请求参数
     * @param userId 用户ID（取自请求属性）
     * @return 操作结果
     */
    @PostMapping("/add")
    public Result<?> addToWishlist(@RequestBody Map<String, Long> request, @RequestAttribute("userId") Long userId) {
        // For a body such as {"productId": 5} this yields 5L; if the key is absent, get returns
        // null and that null goes to the service unchanged.
        Long productId = request.get("productId");
        // 调用Service完成添加收藏
        wishlistService.addToWishlist(userId, productId);
        // Success is returned whenever the service call does not throw.
        return Result.success("添加到收藏成功");
    }

    /**
     * 从收藏中移除商品
     * @param request 包含商品ID的请求参数
     * @param userId 用户ID（取自请求属性）
     * @return 操作结果
     */
    @PostMapping("/remove")
    public Result<?> removeFromWishlist(@RequestBody Map<String, Long> request, @RequestAttribute("userId") Long userId) {
        // Expects the same body shape as the add endpoint.
        Long productId = request.get("productId");
        // 调用Service完成移除收藏
        wishlistService.removeFromWishlist(userId, productId);
        return Result.success("从收藏中移除成功");
    }

    /**
     * 检查商品是否在收藏夹中
     * @param productId 要检查的商品ID
     * @param userId 用户ID（取自请求属性）
     * @return 商品是否在收藏夹中的布尔值
     */
    @GetMapping("/check")
    public Result<Boolean> checkWishlist(@RequestParam Long productId, @RequestAttribute("userId") Long userId) {
        // 调用Service检查收藏状态
        boolean isInWishlist = wishlistService.isInWishlist(userId, productId);
        // The primitive result is autoboxed into Result<Boolean>.
        return Result.success(isInWishlist);
    }

    /**
     * 获取用户的收藏商品列表
     * @param userId 用户ID（取自请求属性）
     * @return 收藏商品列表
     */
    @GetMapping("/list")
    public Result<List<WishlistDTO>> getWishlist(@RequestAttribute("userId") Long userId) {
        // 调用Service获取收藏列表
        List<WishlistDTO> wishlist = wishlistService.getWishlistByUserId(userId);
        // The service's list is wrapped unchanged, so a user with no entries gets success with
        // whatever that list holds.
        return Result.success(wishlist);
    }
}
