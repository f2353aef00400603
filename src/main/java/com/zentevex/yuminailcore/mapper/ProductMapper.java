/*
 * Adjusts a product's collect and like counters, each in a single UPDATE that returns the number
 * of rows changed, 0 for an unknown id.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.ProductDO;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface ProductMapper extends BaseMapper<ProductDO> {

    /**
     * Adding inside SQL, rather than reading, adding and saving in Java, keeps concurrent
     * increments from overwriting each other.
     */
    @Update("UPDATE t_product SET collect_count = collect_count + 1 WHERE id = #{productId}")
    int incrementCollectCount(@Param("productId") Long productId);

    /**
     * The CASE floors the counter at zero: 5 becomes 4, while 0 stays 0.
     */
    @Update("UPDATE t_product SET collect_count = CASE WHEN collect_count > 0 THEN collect_count - 1 ELSE 0 END WHERE id = #{productId}")
    int decrementCollectCount(@Param("productId") Long productId);

    @Update("UPDATE t_product SET like_count = like_count + 1 WHERE id = #{productId}")
    int incrementLikeCount(@Param("productId") Long productId);

    /**
     * Same zero floor as the collect counter, applied to like_count.
     */
    @Update("UPDATE t_product SET like_count = CASE WHEN like_count > 0 THEN like_count - 1 ELSE 0 END WHERE id = #{productId}")
    int decrementLikeCount(@Param("productId") Long productId);
}
