/*
 * Maps shop create, update, delete, lookup and listing requests onto ShopService and wraps each
 * service result in Result.success. Create, edit, delete and the full list are marked with shop:*
 * permission strings, while lookup by id, search by name and the simple list carry none. The
 * simple list reuses listAllShops and trims each shop down to id and name here in the controller
 * instead of in the service.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.ShopDTO;
import com.zentevex.yuminailcore.service.ShopService;
import com.zentevex.yuminailcore.vo.ShopSimpleVO;
import com.zentevex.yuminailcore.vo.ShopVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 店铺管理控制器
 */
@RestController
@RequestMapping("/shop")
@RequiredArgsConstructor
public class ShopController {

    /**
     * Filled through the constructor that Lombok generates for final fields, so the controller
     * holds no other state.
     */
    private final ShopService shopService;

    /**
     * 创建店铺
     * @param shopDTO 店铺数据传输对象
     * @return 新创建的店铺ID
     */
    @PostMapping("/create")
    @RequirePermission("shop:create")
    public Result<Long> createShop(@RequestBody ShopDTO shopDTO) {
        Long id = shopService.createShop(shopDTO);
        return Result.success(id);
    }

    /**
     * 更新店铺信息
     * @param id 店铺ID
     * @param shopDTO 店铺数据传输对象
     * @return 是否更新成功
     */
    @PutMapping("/update/{id}")
    @RequirePermission("shop:edit")
    public Result<Boolean> updateShop(@PathVariable Long id, @RequestBody ShopDTO shopDTO) {
        // The service's boolean is passed through as data, so a failed update still comes back as
        // a success Result whose data is false rather than as an error.
        boolean success = shopService.updateShop(id, shopDTO);
        return Result.success(success);
    }

    /**
     * 删除店铺
     * @param id 店铺ID
     * @return 是否删除成功
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("shop:delete")
    public Result<Boolean> deleteShop(@PathVariable Long id) {
        // As with update, false from deleteShop is returned as data inside a success Result.
        boolean success = shopService.deleteShop(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取店铺信息
     * @param id 店铺ID
     * @return 店铺信息
     */
    @GetMapping("/get/{id}")
    public Result<ShopVO> getShopById(@PathVariable Long id) {
        ShopVO shopVO = shopService.getShopById(id);
        return Result.success(shopVO);
    }

    /**
     * 获取所有店铺列表
     * @return 店铺列表
     */
    @GetMapping("/list/all")
    @RequirePermission("shop:view")
    public Result<List<ShopVO>> listAllShops() {
        List<ShopVO> shopVOs = shopService.listAllShops();
        return Result.success(shopVOs);
    }

    /**
     * 根据店铺名称搜索店铺列表
     * @param shopName 店铺名称
     * @return 店铺列表
     */
    @GetMapping("/list/shopName/{shopName}")
    public Result<List<ShopVO>> listShopsByShopName(@PathVariable String shopName) {
        // The name is one path segment, so a name containing '/' cannot reach this handler;
        // matching rules are left to listShopsByShopName.
        List<ShopVO> shopVOs = shopService.listShopsByShopName(shopName);
        return Result.success(shopVOs);
    }

    /**
     * 获取所有店铺的简单信息列表（仅ID和名称）
     * @return 店铺简单信息列表
     */
    @GetMapping("/list/simple")
    public Result<List<ShopSimpleVO>> listShopsSimple() {
        // This loads complete ShopVO objects even though only two fields are kept, so it costs as
        // much as the full listing but is not marked with shop:view.
        List<ShopVO> shopVOs = shopService.listAllShops();
        // Mapping keeps the service's order and yields one entry per shop, so three shops give
        // three {id, shopName} pairs and no shops give an empty list.
        List<ShopSimpleVO> simpleVOs = shopVOs.stream()
                .map(shop -> new ShopSimpleVO(shop.getId(), shop.getShopName()))
                .collect(Collectors.toList());
        return Result.success(simpleVOs);
    }
}
