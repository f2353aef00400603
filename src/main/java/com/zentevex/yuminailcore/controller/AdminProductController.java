/*
 * Handles admin product listing, creation, update and deletion, keeping each operation inside the
 * shop scope AdminScopeHelper allows for the current user. When a request names a shop, that value
 * passes through resolveShopScope and is replaced by the result. Operations on an existing product
 * first load it and run ensureShopAccessible against its stored shop. A product id that does not
 * exist yields a success result carrying false rather than an error.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.ProductDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.ProductService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ProductVO;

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
 * 后台商品（项目）管理控制器
 */
@RestController
@RequestMapping("/admin/product")
@RequiredArgsConstructor
public class AdminProductController {

    private final ProductService productService;
    private final AdminScopeHelper adminScopeHelper;

    /**
     * 分页商品列表
     * GET /admin/product/list?page=1&size=10&keyword=&shopId=
     */
    @GetMapping("/list")
    @RequirePermission("product:view")
    public Result<PageResultVO<ProductVO>> listProducts(HttpServletRequest request,
                                                     @RequestParam(defaultValue = "1") Integer page,
                                                     @RequestParam(defaultValue = "10") Integer size,
                                                     @RequestParam(required = false) String keyword,
                                                     @RequestParam(required = false) Long shopId) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The requested shopId is replaced by the resolved scope, so the service pages only what
        // the user may see. A null result lets pageProducts search without a shop filter.
        shopId = adminScopeHelper.resolveShopScope(currentUser, shopId);
        PageResultVO<ProductVO> result = productService.pageProducts(page, size, keyword, shopId);
        return Result.success(result);
    }

    /**
     * 创建商品
     * POST /admin/product/create
     */
    @PostMapping("/create")
    @RequirePermission("product:create")
    public Result<Long> createProduct(HttpServletRequest request, @RequestBody ProductDTO productDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The shop saved with the new product is the resolved scope, not the raw body value.
        productDTO.setShopId(adminScopeHelper.resolveShopScope(currentUser, productDTO.getShopId()));
        Long id = productService.createProduct(productDTO);
        return Result.success(id);
    }

    /**
     * 更新商品
     * PUT /admin/product/update/{id}
     */
    @PutMapping("/update/{id}")
    @RequirePermission("product:edit")
    public Result<Boolean> updateProduct(HttpServletRequest request,
                                         @PathVariable Long id,
                                         @RequestBody ProductDTO productDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The product is loaded first so the check can use the shop it currently belongs to.
        ProductVO productVO = productService.getProductById(id);
        if (productVO == null) {
            return Result.success(false);
        }
        // Checking the stored shop blocks an edit to another shop's product even when the body
        // names the caller's own shop.
        adminScopeHelper.ensureShopAccessible(currentUser, productVO.getShopId(), "无权编辑其他店铺商品");
        // A body with no shopId keeps the product in its current shop. A body naming a different
        // shop is resolved again, so moving a product must pass both the check on the old shop and
        // the scope resolution for the new one.
        Long targetShopId = productDTO.getShopId() != null ? productDTO.getShopId() : productVO.getShopId();
        productDTO.setShopId(adminScopeHelper.resolveShopScope(currentUser, targetShopId));
        boolean success = productService.updateProduct(id, productDTO);
        return Result.success(success);
    }

    /**
     * 删除商品
     * DELETE /admin/product/delete/{id}
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("product:delete")
    public Result<Boolean> deleteProduct(HttpServletRequest request, @PathVariable Long id) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        ProductVO productVO = productService.getProductById(id);
        if (productVO == null) {
            return Result.success(false);
        }
        // Access is checked against the product's stored shop before it is deleted.
        adminScopeHelper.ensureShopAccessible(currentUser, productVO.getShopId(), "无权删除其他店铺商品");
        boolean success = productService.deleteProduct(id);
        return Result.success(success);
    }

    /**
     * 商品列表
     * GET /admin/product/list/all
     */
    @GetMapping("/list/all")
    @RequirePermission("product:view")
    public Result<List<ProductVO>> listAllProducts(HttpServletRequest request) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // A null scope lists every product; otherwise only that shop's products are listed.
        Long shopId = adminScopeHelper.resolveShopScope(currentUser, null);
        List<ProductVO> products = shopId == null
                ? productService.listAllProducts()
                : productService.listProductsByShopId(shopId);
        return Result.success(products);
    }
}
