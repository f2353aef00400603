/*
 * Provides product endpoints under /product, each delegating to ProductService and wrapping the
 * result in Result.success. Writes need product:create, product:edit or product:delete. Every
 * read, including listing by shop or tag and keyword search, carries no permission annotation.
 * Search is built on the service's paged query rather than on a search method of its own.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.ProductDTO;
import com.zentevex.yuminailcore.service.ProductService;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ProductVO;

import java.util.List;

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
 * 商品表控制器
 */
@RestController
@RequestMapping("/product")
@RequiredArgsConstructor
public class ProductController {

    /**
     * Injected through the Lombok-generated constructor; the controller holds no other state.
     */
    private final ProductService productService;

    /**
     * 创建商品
     */
    @PostMapping("/create")
    @RequirePermission("product:create")
    public Result<Long> createProduct(@RequestBody ProductDTO productDTO) {
        Long id = productService.createProduct(productDTO);
        return Result.success(id);
    }

    /**
     * 更新商品
     */
    @PutMapping("/update/{id}")
    @RequirePermission("product:edit")
    public Result<Boolean> updateProduct(@PathVariable Long id, @RequestBody ProductDTO productDTO) {
        boolean success = productService.updateProduct(id, productDTO);
        // A false from the service is still wrapped as a success Result with false as its data.
        return Result.success(success);
    }

    /**
     * 删除商品
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("product:delete")
    public Result<Boolean> deleteProduct(@PathVariable Long id) {
        boolean success = productService.deleteProduct(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取商品详情
     */
    @GetMapping("/get/{id}")
    public Result<ProductVO> getProductById(@PathVariable Long id) {
        ProductVO productVO = productService.getProductById(id);
        return Result.success(productVO);
    }

    /**
     * 查询所有商品
     */
    @GetMapping("/list/all")
    public Result<List<ProductVO>> listAllProducts() {
        List<ProductVO> productVOs = productService.listAllProducts();
        return Result.success(productVOs);
    }

    /**
     * 根据店铺ID查询商品
     */
    @GetMapping("/list/shop/{shopId}")
    public Result<List<ProductVO>> listProductsByShopId(@PathVariable Long shopId) {
        // The shop id comes straight from the path; these read endpoints do not look at the caller
        // at all.
        List<ProductVO> productVOs = productService.listProductsByShopId(shopId);
        return Result.success(productVOs);
    }

    /**
     * 根据标签查询商品
     */
    @GetMapping("/list/tag/{tag}")
    public Result<List<ProductVO>> listProductsByTag(@PathVariable String tag) {
        List<ProductVO> productVOs = productService.listProductsByTag(tag);
        return Result.success(productVOs);
    }

    /**
     * 搜索商品
     */
    @GetMapping("/list/search")
    public Result<List<ProductVO>> searchProducts(@RequestParam("keyword") String keyword) {
        // Calls the paged query with page 1, size 100, the keyword and null for its last filter,
        // then returns only getList(). Totals and page metadata are dropped, and callers cannot
        // ask for later pages. Example: keyword "red" becomes pageProducts(1, 100, "red", null).
        PageResultVO<ProductVO> pageResult = productService.pageProducts(1, 100, keyword, null);
        return Result.success(pageResult.getList());
    }
}
