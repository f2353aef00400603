/*
 * Queries order items and counts orders, joining t_order and t_product whenever a condition lives
 * on those tables rather than on the item row.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.OrderItemDO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface OrderItemMapper extends BaseMapper<OrderItemDO> {
    
    /**
     * There is no is_delete condition here, so every item row of the order comes back.
     */
    @Select("SELECT * FROM t_order_item WHERE order_id = #{orderId}")
    List<OrderItemDO> selectByOrderId(@Param("orderId") Long orderId);

    /**
     * An item qualifies only if both it and its order are undeleted, the order status differs from
     * 3, and an appointment time is set.
     */
    @Select("SELECT oi.* FROM t_order_item oi " +
            "INNER JOIN t_order o ON o.id = oi.order_id " +
            "WHERE oi.artist_id = #{artistId} " +
            "AND oi.is_delete = 0 " +
            "AND o.is_delete = 0 " +
            "AND o.status <> 3 " +
            "AND oi.appointment_time IS NOT NULL")
    List<OrderItemDO> selectActiveAppointmentItemsByArtistId(@Param("artistId") Long artistId);
    
    /**
     * 根据店铺ID和时间统计今日订单数量
     * @param shopId 店铺ID
     * @param todayStart 今日开始时间（格式：yyyy-MM-dd HH:mm:ss）
     * @return 订单数量
     */
    @Select("SELECT COUNT(DISTINCT oi.order_id) as count " +
            "FROM t_order_item oi " +
            "JOIN t_product p ON oi.product_id = p.id " +
            "JOIN t_order o ON oi.order_id = o.id " +
            "WHERE p.shop_id = #{shopId} " +
            "AND o.create_time >= STR_TO_DATE(#{todayStart}, '%Y-%m-%d %H:%i:%s') " +
            "AND o.is_delete = 0")
    Map<String, Object> countTodayOrdersByShopId(@Param("shopId") Long shopId, @Param("todayStart") String todayStart);
    
    /**
     * 统计所有今日订单数量
     * @param todayStart 今日开始时间（格式：yyyy-MM-dd HH:mm:ss）
     * @return 订单数量
     */
    @Select("SELECT COUNT(DISTINCT id) as count " +
            "FROM t_order " +
            "WHERE create_time >= STR_TO_DATE(#{todayStart}, '%Y-%m-%d %H:%i:%s') " +
            "AND is_delete = 0")
    Map<String, Object> countTodayOrders(@Param("todayStart") String todayStart);
}
