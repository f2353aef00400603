/*
 * Provides order endpoints under /order, split into customer, staff and artist views. Each handler
 * reads the caller's userId, and where roles matter userType, from request attributes that must be
 * set before the controller runs. Customer calls pass userId straight to OrderService. Staff calls
 * branch on userType, where 3 is an artist and 4 a platform admin; other types are limited to the
 * shop bound to their account, which is looked up through UserService. Access failures are thrown
 * as RuntimeException rather than returned as error Results.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.OrderDTO;
import com.zentevex.yuminailcore.service.OrderService;
import com.zentevex.yuminailcore.service.UserService;
import com.zentevex.yuminailcore.vo.OrderVO;
import com.zentevex.yuminailcore.vo.UserVO;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 订单模块接口
 */
@RestController
@RequestMapping("/order")
public class OrderController {

    @Resource
    private OrderService orderService;

    @Resource
    private UserService userService;

    /**
     * 创建订单
     */
    @PostMapping("/create")
    public Result<OrderVO> createOrder(@RequestBody OrderDTO orderDTO, HttpServletRequest request) {
        // The user id comes from the request attribute, not from the body, and the cast assumes it
        // was stored as a Long.
        Long userId = (Long) request.getAttribute("userId");
        OrderVO orderVO = orderService.createOrder(userId, orderDTO);
        return Result.success(orderVO);
    }

    /**
     * 获取订单列表
     */
    @GetMapping("/list")
    public Result<List<OrderVO>> getOrderList(HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        List<OrderVO> orderList = orderService.getOrderList(userId);
        return Result.success(orderList);
    }

    /**
     * 获取订单详情
     */
    @GetMapping("/detail/{orderId}")
    public Result<OrderVO> getOrderDetail(@PathVariable Long orderId, HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        // The caller's id is passed alongside the order id; any ownership check is left to the
        // service.
        OrderVO orderVO = orderService.getOrderDetail(orderId, userId);
        return Result.success(orderVO);
    }

    /**
     * 取消订单
     */
    @PutMapping("/cancel/{orderId}")
    public Result<Void> cancelOrder(@PathVariable Long orderId, HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        orderService.cancelOrder(orderId, userId);
        return Result.success();
    }


    /**
     * 管理员获取所有订单列表
     */
    @RequirePermission("order:view")
    @GetMapping("/admin/list")
    public Result<List<OrderVO>> getAllOrders(HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        Integer userType = (Integer) request.getAttribute("userType");
        
        List<OrderVO> orderList;
        // 美甲师只能查看自己作为美甲师的订单
        if (Integer.valueOf(3).equals(userType)) {
            orderList = orderService.getOrdersByArtistId(userId);
        } else {
            // 管理员和美甲店长查看所有订单
            orderList = orderService.getAllOrders();
        }
        
        // 非平台管理员(4)和美甲师(3)只能查看其所在门店的订单
        if (!Integer.valueOf(4).equals(userType) && !Integer.valueOf(3).equals(userType)) {
            UserVO currentUser = userService.getUserById(userId);
            // An account with no user record or no bound shop gets no orders at all; the request
            // fails with a RuntimeException.
            if (currentUser == null || currentUser.getShopId() == null) {
                throw new RuntimeException("当前账号未绑定店铺");
            }
            // 过滤出当前用户所在店铺的订单
            orderList = orderList.stream()
                    .filter(order -> currentUser.getShopId().equals(order.getShopId()))
                    .toList();
        }
        
        return Result.success(orderList);
    }

    /**
     * 处理订单状态
     */
    @RequirePermission("order:process")
    @PutMapping("/admin/process/{orderId}")
    public Result<Void> processOrder(@PathVariable Long orderId, @RequestParam Integer status, HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        Integer userType = (Integer) request.getAttribute("userType");
        
        // 美甲师只能完成属于自己的订单
        if (Integer.valueOf(3).equals(userType)) {
            if (!Integer.valueOf(2).equals(status)) {
                throw new RuntimeException("美甲师只能完成属于自己的订单");
            }
            orderService.completeArtistOrder(orderId, userId);
            return Result.success();
        }
        
        // 非平台管理员(4)需要验证订单是否属于当前用户的门店
        if (!Integer.valueOf(4).equals(userType)) {
            UserVO currentUser = userService.getUserById(userId);
            if (currentUser == null || currentUser.getShopId() == null) {
                throw new RuntimeException("当前账号未绑定店铺");
            }
            
            // 检查订单所属门店
            OrderVO orderVO = orderService.getAllOrders().stream()
                    .filter(order -> orderId.equals(order.getId()))
                    .findFirst()
                    .orElse(null);
            
            // Example: a user of shop 7 processing an order of shop 9 is refused, while a platform
            // admin (4) skips this block and reaches processOrder for any order id.
            if (orderVO == null || !currentUser.getShopId().equals(orderVO.getShopId())) {
                throw new RuntimeException("无权处理其他店铺订单");
            }
        }
        
        orderService.processOrder(orderId, status);
        return Result.success();
    }

    /**
     * 美甲师获取自己的订单列表
     */
    @RequirePermission("order:view")
    @GetMapping("/artist/list")
    public Result<List<OrderVO>> getArtistOrders(HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        Integer userType = (Integer) request.getAttribute("userType");
        
        // 只有美甲师可以使用此接口
        if (!Integer.valueOf(3).equals(userType)) {
            throw new RuntimeException("仅美甲师可查看自己的订单");
        }
        
        List<OrderVO> orderList = orderService.getOrdersByArtistId(userId);
        return Result.success(orderList);
    }

    /**
     * 美甲师完成订单（标记为服务完成）
     */
    @RequirePermission("order:process")
    @PutMapping("/artist/complete/{orderId}")
    public Result<Void> completeArtistOrder(@PathVariable Long orderId, HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        Integer userType = (Integer) request.getAttribute("userType");
        
        // 只有美甲师可以使用此接口
        if (!Integer.valueOf(3).equals(userType)) {
            throw new RuntimeException("仅美甲师可完成自己的订单");
        }
        
        orderService.completeArtistOrder(orderId, userId);
        return Result.success();
    }
}
