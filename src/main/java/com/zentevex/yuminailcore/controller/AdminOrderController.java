/*
 * Serves the admin order endpoints: a filtered, paged order list and a status change. Both start
 * by loading the current user through AdminScopeHelper from the request. Users whose type is 3 are
 * confined to orders tied to their own id. Other users are narrowed to the shop that
 * resolveShopScope returns, if any. Filtering and paging run in memory over the full list the
 * service returns, so the reported total counts only the orders that pass every filter.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.OrderService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.OrderVO;
import com.zentevex.yuminailcore.vo.PageResultVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 后台订单管理控制器
 */
@RestController
@RequestMapping("/admin/order")
@RequiredArgsConstructor
public class AdminOrderController {

    private final OrderService orderService;
    private final AdminScopeHelper adminScopeHelper;

    /**
     * 分页订单列表
     * GET /admin/order/list?page=1&size=10&keyword=&status=
     */
    @GetMapping("/list")
    @RequirePermission("order:view")
    public Result<PageResultVO<OrderVO>> listOrders(HttpServletRequest request,
                                                @RequestParam(defaultValue = "1") Integer page,
                                                @RequestParam(defaultValue = "10") Integer size,
                                                @RequestParam(required = false) String keyword,
                                                @RequestParam(required = false) Integer status) {
        // The scope is resolved with no requested shop, so a null result leaves the list
        // unrestricted by shop.
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        Long shopId = adminScopeHelper.resolveShopScope(currentUser, null);
        List<OrderVO> allOrders;
        // Type-3 users get only the orders getOrdersByArtistId returns for their own id; every
        // other user starts from all orders.
        if (Integer.valueOf(3).equals(currentUser.getType())) {
            allOrders = orderService.getOrdersByArtistId(currentUser.getId());
        } else {
            allOrders = orderService.getAllOrders();
        }

        // 过滤
        if (shopId != null && !Integer.valueOf(3).equals(currentUser.getType())) {
            allOrders = allOrders.stream().filter(o -> shopId.equals(o.getShopId())).toList();
        }
        // The keyword match is a substring test on the order number. Orders with no number never
        // match, and an empty keyword counts as absent.
        if (keyword != null && !keyword.isEmpty()) {
            allOrders = allOrders.stream()
                    .filter(o -> o.getOrderNo() != null && o.getOrderNo().contains(keyword))
                    .toList();
        }
        if (status != null) {
            allOrders = allOrders.stream().filter(o -> o.getStatus() == status).toList();
        }

        // 分页
        int total = allOrders.size();
        // Page numbers are 1-based. Page 2 with size 10 over 15 matches gives start 10 and end 15,
        // so five orders come back. Page 0 gives start -10 and falls through to the empty list.
        int start = (page - 1) * size;
        int end = Math.min(start + size, total);
        // A page before the first or past the end yields an empty list rather than an error.
        List<OrderVO> pageList = start >= 0 && start < total ? allOrders.subList(start, end) : List.of();

        // Page and size are echoed back as requested, not clamped, and total is the count before
        // paging.
        PageResultVO<OrderVO> result = new PageResultVO<>();
        result.setList(pageList);
        result.setTotal((long) total);
        result.setPage(page);
        result.setSize(size);

        return Result.success(result);
    }

    /**
     * 更新订单状态
     * PUT /admin/order/update-status/{id}?status=
     */
    @PutMapping("/update-status/{id}")
    @RequirePermission("order:process")
    public Result<Boolean> updateOrderStatus(HttpServletRequest request,
                                             @PathVariable Long id,
                                             @RequestParam Integer status) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Type-3 users may only set status 2. Any other value throws before the service is called;
        // otherwise the order id and the user's own id go to completeArtistOrder.
        if (Integer.valueOf(3).equals(currentUser.getType())) {
            if (!Integer.valueOf(2).equals(status)) {
                throw new RuntimeException("美甲师只能完成属于自己的订单");
            }
            orderService.completeArtistOrder(id, currentUser.getId());
            return Result.success(true);
        }
        // For other users, a non-null shop scope means the order must be found first so its shop
        // can be checked. An unknown id then returns false without any change.
        Long shopId = adminScopeHelper.resolveShopScope(currentUser, null);
        if (shopId != null) {
            // The order is found by a linear scan of getAllOrders, so each scoped update loads
            // every order.
            OrderVO orderVO = orderService.getAllOrders().stream()
                    .filter(order -> id.equals(order.getId()))
                    .findFirst()
                    .orElse(null);
            if (orderVO == null) {
                return Result.success(false);
            }
            adminScopeHelper.ensureShopAccessible(currentUser, orderVO.getShopId(), "无权处理其他店铺订单");
        }
        // When the scope is null, no lookup or shop check happens and processOrder receives the id
        // and status directly.
        orderService.processOrder(id, status);
        return Result.success(true);
    }
}
