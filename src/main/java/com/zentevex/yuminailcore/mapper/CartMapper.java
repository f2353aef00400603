/*
 * Reads and writes cart rows, adding two lookups that skip soft-deleted rows by requiring
 * is_delete = 0.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.CartDO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CartMapper extends BaseMapper<CartDO> {
    
    /**
     * Returns an empty list, not null, when the user has no live cart rows.
     */
    @Select("SELECT * FROM t_cart WHERE user_id = #{userId} AND is_delete = 0")
    List<CartDO> selectByUserId(@Param("userId") Long userId);
    
    /**
     * Returns null when nothing matches; MyBatis throws if more than one live row exists for the
     * user and product pair.
     */
    @Select("SELECT * FROM t_cart WHERE user_id = #{userId} AND product_id = #{productId} AND is_delete = 0")
    CartDO selectByUserIdAndProductId(@Param("userId") Long userId, @Param("productId") Long productId);
}
