package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.WishlistDTO;
import com.zentevex.yuminailcore.entity.WishlistDO;

import java.util.List;

/**
 * Entries are addressed by user and product ID. getWishlistByUserId returns WishlistDTO rather
 * than a VO, unlike most list methods here.
 */
public interface WishlistService extends IService<WishlistDO> {
    /**
     * 添加到收藏
     * @param userId 用户ID
     * @param productId 美甲款式ID
     */
    void addToWishlist(Long userId, Long productId);

    /**
     * 从收藏中移除
     * @param userId 用户ID
     * @param productId 美甲款式ID
     */
    void removeFromWishlist(Long userId, Long productId);

    /**
     * 检查是否已收藏
     * @param userId 用户ID
     * @param productId 美甲款式ID
     * @return 是否已收藏
     */
    boolean isInWishlist(Long userId, Long productId);

    /**
     * 获取用户收藏列表
     * @param userId 用户ID
     * @return 收藏列表
     */
    List<WishlistDTO> getWishlistByUserId(Long userId);
}
