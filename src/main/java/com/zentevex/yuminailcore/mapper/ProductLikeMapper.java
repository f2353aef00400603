/*
 * Generic CRUD for ProductLikeDO plus isProductLiked, whose user and product ids bind to the
 * statement by the names userId and productId.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.ProductLikeDO;

import org.apache.ibatis.annotations.Param;

public interface ProductLikeMapper extends BaseMapper<ProductLikeDO> {
    boolean isProductLiked(@Param("userId") Long userId, @Param("productId") Long productId);
}
