/*
 * Provides admin shop management: paged and full listings, creation, update, deletion and
 * single-shop lookup. Creation and deletion are limited to platform admins through
 * requirePlatformAdmin. Update and lookup go through ensureShopAccessible for the shop id
 * involved. The paged list is narrowed by resolving the requested shop, while the full list gives
 * non-platform admins only the shop returned by getManagedShopId.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.ShopDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.ShopService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ShopVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理后台店铺管理控制器
 */
@RestController
@RequestMapping("/admin/shops")
@RequiredArgsConstructor
public class AdminShopController {

    private final ShopService shopService;
    private final AdminScopeHelper adminScopeHelper;

    /**
     * 分页店铺列表
     * GET /admin/shops/list
     */
    @GetMapping("/list")
    @RequirePermission("shop:view")
    public Result<PageResultVO<ShopVO>> listShops(HttpServletRequest request,
                                                 @RequestParam(defaultValue = "1") Integer page,
                                                 @RequestParam(defaultValue = "10") Integer size,
                                                 @RequestParam(required = false) String keyword,
                                                 @RequestParam(required = false) Long shopId) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The resolved scope replaces the requested shopId before paging, so a non-null result
        // limits pageShops to that shop.
        shopId = adminScopeHelper.resolveShopScope(currentUser, shopId);
        PageResultVO<ShopVO> result = shopService.pageShops(page, size, keyword, shopId);
        return Result.success(result);
    }

    /**
     * 创建店铺
     * POST /admin/shops/create
     */
    @PostMapping("/create")
    @RequirePermission("shop:create")
    public Result<Long> createShop(HttpServletRequest request, @RequestBody ShopDTO shopDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Shop creation skips scope resolution entirely and relies on the platform-admin gate.
        adminScopeHelper.requirePlatformAdmin(currentUser, "只有平台管理员可以创建店铺");
        Long id = shopService.createShop(shopDTO);
        return Result.success(id);
    }

    /**
     * 更新店铺
     * PUT /admin/shops/update/{id}
     */
    @PutMapping("/update/{id}")
    @RequirePermission("shop:edit")
    public Result<Boolean> updateShop(HttpServletRequest request, @PathVariable Long id, @RequestBody ShopDTO shopDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Unknown ids return false before any access check; the check then uses the id of the
        // loaded shop.
        ShopVO shopVO = shopService.getShopById(id);
        if (shopVO == null) {
            return Result.success(false);
        }
        adminScopeHelper.ensureShopAccessible(currentUser, shopVO.getId(), "无权编辑其他店铺信息");
        boolean success = shopService.updateShop(id, shopDTO);
        return Result.success(success);
    }

    /**
     * 删除店铺
     * DELETE /admin/shops/delete/{id}
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("shop:delete")
    public Result<Boolean> deleteShop(HttpServletRequest request, @PathVariable Long id) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Deletion does not load the shop first, so an id that does not exist reaches deleteShop
        // directly.
        adminScopeHelper.requirePlatformAdmin(currentUser, "只有平台管理员可以删除店铺");
        boolean success = shopService.deleteShop(id);
        return Result.success(success);
    }

    /**
     * 获取所有店铺
     * GET /admin/shops/list/all
     */
    @GetMapping("/list/all")
    @RequirePermission("shop:view")
    public Result<List<ShopVO>> listAllShops(HttpServletRequest request) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        List<ShopVO> shops;
        // Platform admins get every shop. Others get at most one entry, their managed shop, and an
        // empty list when that lookup returns null.
        if (adminScopeHelper.isPlatformAdmin(currentUser)) {
            shops = shopService.listAllShops();
        } else {
            ShopVO currentShop = shopService.getShopById(adminScopeHelper.getManagedShopId(currentUser));
            shops = currentShop == null ? List.of() : List.of(currentShop);
        }
        return Result.success(shops);
    }

    /**
     * 获取单个店铺详情
     * GET /admin/shops/{id}
     */
    @GetMapping("/{id}")
    @RequirePermission("shop:view")
    public Result<ShopVO> getShop(HttpServletRequest request, @PathVariable Long id) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Access is checked before loading, so a refused id never reaches the service. An
        // accessible id with no shop returns a success result with null data.
        adminScopeHelper.ensureShopAccessible(currentUser, id, "无权查看其他店铺信息");
        ShopVO shop = shopService.getShopById(id);
        return Result.success(shop);
    }
}
