/*
 * Records product likes as one row per user and product, and keeps the product's like counter in
 * step through the mapper's increment and decrement calls. addLike and removeLike each call
 * isProductLiked first and only change the counter when a row is actually added or removed. Each
 * runs in one transaction, so the row and the counter change together.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.entity.ProductLikeDO;
import com.zentevex.yuminailcore.mapper.ProductLikeMapper;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.service.ProductLikeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProductLikeServiceImpl extends ServiceImpl<ProductLikeMapper, ProductLikeDO> implements ProductLikeService {

    @Autowired
    private ProductMapper productMapper;

    @Override
    @Transactional
    public void addLike(Long userId, Long productId) {
        // A repeated like is a no-op, so the counter is not incremented twice for the same user
        // and product. The product row lock makes concurrent likes check one after another.
        productMapper.selectOne(new LambdaQueryWrapper<ProductDO>().eq(ProductDO::getId, productId).last("FOR UPDATE"));
        if (isProductLiked(userId, productId)) {
            return;
        }

        ProductLikeDO productLikeDO = new ProductLikeDO();
        productLikeDO.setUserId(userId);
        productLikeDO.setProductId(productId);
        // The insert and the increment share the transaction, so a failing increment also rolls
        // back the new like row.
        save(productLikeDO);

        productMapper.incrementLikeCount(productId);
    }

    @Override
    @Transactional
    public void removeLike(Long userId, Long productId) {
        // Unliking a product that was not liked returns early, so the counter is not decremented
        // for a like that does not exist.
        if (!isProductLiked(userId, productId)) {
            return;
        }

        LambdaQueryWrapper<ProductLikeDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ProductLikeDO::getUserId, userId);
        wrapper.eq(ProductLikeDO::getProductId, productId);
        // Removes every row for this user and product, while the counter drops by one.
        remove(wrapper);

        productMapper.decrementLikeCount(productId);
    }

    @Override
    public boolean isProductLiked(Long userId, Long productId) {
        LambdaQueryWrapper<ProductLikeDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ProductLikeDO::getUserId, userId);
        wrapper.eq(ProductLikeDO::getProductId, productId);
        // Counts matching rows instead of loading them; any count above zero means liked.
        return count(wrapper) > 0;
    }
}
