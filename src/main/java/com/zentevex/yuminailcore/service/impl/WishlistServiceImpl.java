/*
 * Keeps each user's wishlist of products and keeps the product's collect counter in step with it.
 * Add and remove first check for an existing user-product row, so the counter moves only when a
 * row is actually created or removed. Both steps run in one transaction. getValidProduct is the
 * shared check that treats a missing product, or one flagged as deleted, as absent. Listing
 * instead asks the product service for each entry's details, one call per entry.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.WishlistDTO;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.entity.WishlistDO;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.mapper.WishlistMapper;
import com.zentevex.yuminailcore.service.ProductService;
import com.zentevex.yuminailcore.service.WishlistService;
import com.zentevex.yuminailcore.vo.ProductVO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WishlistServiceImpl extends ServiceImpl<WishlistMapper, WishlistDO> implements WishlistService {

    @Autowired
    private ProductService productService;

    @Autowired
    private ProductMapper productMapper;

    @Override
    @Transactional
    public void addToWishlist(Long userId, Long productId) {
        ProductDO product = getValidProduct(productId);
        if (product == null) {
            // Thrown before anything is written; because it is unchecked, it also marks the
            // transaction for rollback.
            throw new RuntimeException("商品不存在或已下架");
        }

        LambdaQueryWrapper<WishlistDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(WishlistDO::getUserId, userId);
        wrapper.eq(WishlistDO::getProductId, productId);

        // Adding a product that is already listed does nothing, so repeated calls leave one row
        // that is counted once.
        if (this.count(wrapper) == 0) {
            WishlistDO wishlistDO = new WishlistDO();
            wishlistDO.setUserId(userId);
            wishlistDO.setProductId(productId);
            this.save(wishlistDO);
            
            // 增加商品收藏数
            productMapper.incrementCollectCount(productId);
        }
    }

    @Override
    @Transactional
    public void removeFromWishlist(Long userId, Long productId) {
        LambdaQueryWrapper<WishlistDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(WishlistDO::getUserId, userId);
        wrapper.eq(WishlistDO::getProductId, productId);
        
        // Removing an absent entry does nothing, so the counter never drops for a row that did not
        // exist.
        if (this.count(wrapper) > 0) {
            this.remove(wrapper);
            
            // 减少商品收藏数
            if (getValidProduct(productId) != null) {
                // The counter of a deleted product is left as it is; only the wishlist row is
                // removed.
                productMapper.decrementCollectCount(productId);
            }
        }
    }

    @Override
    public boolean isInWishlist(Long userId, Long productId) {
        // A deleted product reports false even if its wishlist row is still stored.
        if (getValidProduct(productId) == null) {
            return false;
        }
        LambdaQueryWrapper<WishlistDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(WishlistDO::getUserId, userId);
        wrapper.eq(WishlistDO::getProductId, productId);
        return this.count(wrapper) > 0;
    }

    @Override
    public List<WishlistDTO> getWishlistByUserId(Long userId) {
        LambdaQueryWrapper<WishlistDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(WishlistDO::getUserId, userId);
        List<WishlistDO> wishlistDOList = this.list(wrapper);

        return wishlistDOList.stream().map(wishlistDO -> {
            WishlistDTO wishlistDTO = new WishlistDTO();
            // Copies same-named, type-compatible properties from the entity; the product view is
            // set separately below.
            BeanUtils.copyProperties(wishlistDO, wishlistDTO);
            
            // 调用ProductService的方法获取商品详情
            ProductVO productVO = productService.getProductById(wishlistDO.getProductId());
            wishlistDTO.setProduct(productVO);
            
            return wishlistDTO;
        }).filter(wishlistDTO -> wishlistDTO.getProduct() != null) // 过滤掉商品已不存在的收藏
        .collect(Collectors.toList());
    }

    private ProductDO getValidProduct(Long productId) {
        if (productId == null) return null;
        ProductDO product = productMapper.selectById(productId);
        // Integer.valueOf(1).equals treats a null delete flag as not deleted instead of failing on
        // unboxing.
        if (product == null || Integer.valueOf(1).equals(product.getIsDelete())) {
            return null;
        }
        return product;
    }
}
