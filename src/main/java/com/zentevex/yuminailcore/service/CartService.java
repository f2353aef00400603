/*
 * Declares cart operations, each taking the owning userId; items arrive as CartDTO and are listed
 * as CartVO. It does not extend IService.
 */
package com.zentevex.yuminailcore.service;

import com.zentevex.yuminailcore.dto.CartDTO;
import com.zentevex.yuminailcore.vo.CartVO;

import java.util.List;

public interface CartService {

    /**
     * 添加商品到购物车
     */
    void addToCart(Long userId, CartDTO cartDTO);

    /**
     * 从购物车删除商品
     */
    void removeFromCart(Long userId, Long productId);

    /**
     * Removes by cart item IDs in one call, whereas removeFromCart removes by product ID.
     */
    void batchRemoveFromCart(Long userId, List<Long> cartItemIds);

    /**
     * 更新购物车商品数量
     */
    void updateCartQuantity(Long userId, CartDTO cartDTO);

    /**
     * 获取购物车列表
     */
    List<CartVO> getCartList(Long userId);

    /**
     * 清空购物车
     */
    void clearCart(Long userId);
}
