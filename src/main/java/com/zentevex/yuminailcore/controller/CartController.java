/*
 * Exposes the current user's cart over REST. Each endpoint takes userId from the request attribute
 * that AuthInterceptor sets after validating the access token, passes it with the request data to
 * CartService, and wraps the outcome in Result. Service failures thrown as RuntimeException reach
 * the client through GlobalExceptionHandler as code 500 results.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.CartDTO;
import com.zentevex.yuminailcore.service.CartService;
import com.zentevex.yuminailcore.vo.CartVO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 购物车控制器：每个接口只操作当前登录用户（请求属性 userId）的购物车
 */
@RestController
@RequestMapping("/cart")
@RequiredArgsConstructor
public class CartController {

    private final CartService cartService;

    /**
     * 添加商品到购物车；已在购物车中的商品累加数量
     */
    @PostMapping("/add")
    public Result<Void> addToCart(@RequestAttribute("userId") Long userId, @RequestBody CartDTO cartDTO) {
        // userId comes from the validated token and CartDTO has no userId field, so the body
        // cannot name another user's cart.
        cartService.addToCart(userId, cartDTO);
        return Result.success();
    }

    /**
     * 修改购物车商品数量（1 到 99）
     */
    @PutMapping("/update")
    public Result<Void> updateCartQuantity(@RequestAttribute("userId") Long userId, @RequestBody CartDTO cartDTO) {
        // Forwards the DTO unchanged; this method checks neither quantity nor productId.
        cartService.updateCartQuantity(userId, cartDTO);
        return Result.success();
    }

    /**
     * 购物车列表，含每项小计与标签名称
     */
    @GetMapping("/list")
    public Result<List<CartVO>> getCartList(@RequestAttribute("userId") Long userId) {
        // The list is returned as the service builds it, wrapped in a code 200 envelope.
        return Result.success(cartService.getCartList(userId));
    }

    /**
     * 按商品ID移除一项
     */
    @DeleteMapping("/remove/{productId}")
    public Result<Void> removeFromCart(@RequestAttribute("userId") Long userId, @PathVariable Long productId) {
        cartService.removeFromCart(userId, productId);
        return Result.success();
    }

    /**
     * 批量移除：请求体为购物车项ID（列表中的 id，不是商品ID）数组
     */
    @PostMapping("/batch-remove")
    public Result<Void> batchRemoveFromCart(@RequestAttribute("userId") Long userId, @RequestBody List<Long> cartItemIds) {
        // The body must be a bare JSON array of numbers, for example [12, 15], because Spring
        // binds it directly to List<Long>.
        cartService.batchRemoveFromCart(userId, cartItemIds);
        return Result.success();
    }

    /**
     * 清空购物车
     */
    @DeleteMapping("/clear")
    public Result<Void> clearCart(@RequestAttribute("userId") Long userId) {
        // Only userId is passed, so the clear is scoped to the caller's own items.
        cartService.clearCart(userId);
        return Result.success();
    }
}
