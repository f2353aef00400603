/*
 * Declares the product service: CRUD from ProductDTO to ProductVO, like-count increment and
 * decrement, and listing all products, by shop or by tag. It also offers keyword paging within a
 * shop, on top of IService CRUD over ProductDO.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.ProductDTO;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ProductVO;

import java.util.List;

public interface ProductService extends IService<ProductDO> {

    Long createProduct(ProductDTO dto);

    boolean updateProduct(Long id, ProductDTO dto);

    /**
     * 增加商品点赞数
     */
    int incrementLikeCount(Long id);

    /**
     * 减少商品点赞数
     */
    int decrementLikeCount(Long id);

    boolean deleteProduct(Long id);

    ProductVO getProductById(Long id);

    List<ProductVO> listAllProducts();

    List<ProductVO> listProductsByShopId(Long shopId);

    /**
     * Filters by one tag string, while pageProducts filters by keyword and shop ID.
     */
    List<ProductVO> listProductsByTag(String tag);

    /**
     * 商店商品分页查询
     */
    PageResultVO<ProductVO> pageProducts(Integer pageNum, Integer pageSize, String keyword, Long shopId);
}
