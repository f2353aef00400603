/*
 * Declares order operations for users, nail artists and administrators. Creation goes from
 * OrderDTO to OrderVO, and user-scoped listing, detail and cancel take the userId. Status
 * processing, artist completion and admin-wide listing round it out. It does not extend IService.
 */
package com.zentevex.yuminailcore.service;

import com.zentevex.yuminailcore.dto.OrderDTO;
import com.zentevex.yuminailcore.vo.OrderVO;

import java.util.List;

public interface OrderService {

    /**
     * 创建订单
     */
    OrderVO createOrder(Long userId, OrderDTO orderDTO);

    /**
     * 查询用户订单列表
     */
    List<OrderVO> getOrderList(Long userId);

    /**
     * 查询订单详情
     */
    OrderVO getOrderDetail(Long orderId, Long userId);

    /**
     * 取消订单
     */
    void cancelOrder(Long orderId, Long userId);

    /**
     * 处理订单
     */
    void processOrder(Long orderId, Integer status);

    /**
     * 完成美甲师订单
     */
    void completeArtistOrder(Long orderId, Long artistId);

    /**
     * 管理员查询所有订单
     */
    List<OrderVO> getAllOrders();

    /**
     * 管理员根据美甲师ID查询订单
     */
    List<OrderVO> getOrdersByArtistId(Long artistId);
}
