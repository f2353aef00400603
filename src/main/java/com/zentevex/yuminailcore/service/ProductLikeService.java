package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.entity.ProductLikeDO;

/**
 * Likes are addressed by user and product ID. ProductService keeps the product's like count
 * through its own increment and decrement methods.
 */
public interface ProductLikeService extends IService<ProductLikeDO> {
    /**
     * 添加商品点赞
     * @param userId 用户ID
     * @param productId 商品ID
     */
    void addLike(Long userId, Long productId);

    /**
     * 取消商品点赞
     * @param userId 用户ID
     * @param productId 商品ID
     */
    void removeLike(Long userId, Long productId);

    /**
     * 检查用户是否点赞了某个商品
     * @param userId 用户ID
     * @param productId 商品ID
     * @return 是否已点赞
     */
    boolean isProductLiked(Long userId, Long productId);
}
