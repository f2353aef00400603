/*
 * Order lookups by user, order number and artist, on top of BaseMapper CRUD.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.OrderDO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface OrderMapper extends BaseMapper<OrderDO> {
    
    @Select("SELECT * FROM t_order WHERE user_id = #{userId}")
    List<OrderDO> selectByUserId(@Param("userId") Long userId);
    
    /**
     * Single-row result: null when no order has that number, and MyBatis throws if several rows
     * do.
     */
    @Select("SELECT * FROM t_order WHERE order_no = #{orderNo}")
    OrderDO selectByOrderNo(@Param("orderNo") String orderNo);

    /**
     * The join yields one row per matching item, so DISTINCT stops an order holding two of the
     * artist's items from appearing twice; newest orders come first.
     */
    @Select("SELECT DISTINCT o.* FROM t_order o " +
            "INNER JOIN t_order_item oi ON o.id = oi.order_id " +
            "WHERE oi.artist_id = #{artistId} AND o.is_delete = 0 " +
            "ORDER BY o.create_time DESC")
    List<OrderDO> selectByArtistId(@Param("artistId") Long artistId);
}
