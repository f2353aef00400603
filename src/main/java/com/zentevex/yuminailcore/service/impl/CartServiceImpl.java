/*
 * Manages a user's shopping cart. Adding a product merges its quantity into the user's existing
 * row for that product, and every quantity written is kept within 1 to 99. Reading the cart joins
 * each live row with its product on the fly, drops rows whose product is missing or deleted, and
 * turns the product's semicolon-separated tag ids into names through TagService. Write methods run
 * in transactions, so a RuntimeException thrown by a check rolls back anything that call had
 * changed.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zentevex.yuminailcore.dto.CartDTO;
import com.zentevex.yuminailcore.entity.CartDO;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.mapper.CartMapper;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.service.CartService;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.vo.CartVO;
import com.zentevex.yuminailcore.vo.TagVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CartServiceImpl implements CartService {

    @Resource
    private CartMapper cartMapper;

    @Resource
    private ProductMapper productMapper;

    @Resource
    private TagService tagService;

    /**
     * Checks the requested quantity, rejects a missing or deleted product, then either adds to the
     * existing row or inserts a new row with isDelete 0.
     */
    @Override
    @Transactional
    public void addToCart(Long userId, CartDTO cartDTO) {
        // 参数校验
        validateQuantity(cartDTO.getQuantity());

        // 检查商品是否存在
        ProductDO product = productMapper.selectById(cartDTO.getProductId());
        if (product == null || product.getIsDelete() == 1) {
            throw new RuntimeException("商品不存在");
        }

        // 检查是否已有相同商品在购物车中
        CartDO existingCart = cartMapper.selectByUserIdAndProductId(userId, cartDTO.getProductId());
        if (existingCart != null) {
            // 更新数量
            validateQuantity(existingCart.getQuantity() + cartDTO.getQuantity());
            existingCart.setQuantity(existingCart.getQuantity() + cartDTO.getQuantity());
            cartMapper.updateById(existingCart);
        } else {
            // 新增
            CartDO newCart = new CartDO();
            newCart.setUserId(userId);
            newCart.setProductId(cartDTO.getProductId());
            newCart.setQuantity(cartDTO.getQuantity());
            newCart.setIsDelete(0);
            cartMapper.insert(newCart);
        }
    }

    @Override
    @Transactional
    public void removeFromCart(Long userId, Long productId) {
        // Scoping by user as well as product limits the removal to the caller's own live row. A
        // product not in the cart removes nothing and raises no error.
        QueryWrapper<CartDO> wrapper = new QueryWrapper<>();
        wrapper.eq("user_id", userId)
               .eq("product_id", productId)
               .eq("is_delete", 0);
        cartMapper.delete(wrapper);
    }

    @Override
    @Transactional
    public void batchRemoveFromCart(Long userId, List<Long> cartItemIds) {
        // Returning early avoids building an id IN condition from an empty list.
        if (cartItemIds == null || cartItemIds.isEmpty()) {
            return;
        }
        QueryWrapper<CartDO> wrapper = new QueryWrapper<>();
        // The user id condition keeps ids that belong to other users' carts from being removed.
        wrapper.eq("user_id", userId)
               .in("id", cartItemIds)
               .eq("is_delete", 0);
        cartMapper.delete(wrapper);
    }

    /**
     * Sets the quantity outright rather than adding to it. It throws when the user has no row for
     * the product, whereas addToCart would create one.
     */
    @Override
    @Transactional
    public void updateCartQuantity(Long userId, CartDTO cartDTO) {
        // 参数校验
        validateQuantity(cartDTO.getQuantity());

        CartDO cart = cartMapper.selectByUserIdAndProductId(userId, cartDTO.getProductId());
        if (cart != null) {
            cart.setQuantity(cartDTO.getQuantity());
            cartMapper.updateById(cart);
        } else {
            throw new RuntimeException("购物车商品不存在");
        }
    }

    @Override
    public List<CartVO> getCartList(Long userId) {
        List<CartDO> cartList = cartMapper.selectByUserId(userId);
        List<CartVO> cartVOList = new ArrayList<>();
        for (CartDO cart : cartList) {
            // Rows not marked 0 are skipped even when selectByUserId returns them.
            if (cart.getIsDelete() != 0) {
                continue;
            }
            ProductDO product = productMapper.selectById(cart.getProductId());
            // Rows that point at a missing or deleted product are left out of the result but stay
            // in storage. Each row costs one product lookup.
            if (product != null && product.getIsDelete() == 0) {
                CartVO cartVO = new CartVO();
                cartVO.setId(cart.getId());
                cartVO.setProductId(product.getId());
                cartVO.setShopId(product.getShopId());
                cartVO.setProductTitle(product.getTitle());
                // 取第一张图片作为展示
                String imageFileIds = product.getImageFileIds();
                if (imageFileIds != null && !imageFileIds.isEmpty()) {
                    // imageFileIds is comma-separated and only the first id is used, so "12,15"
                    // gives /api/file/get/12.
                    String firstImageId = imageFileIds.split(",")[0];
                    cartVO.setProductImage("/api/file/get/" + firstImageId);
                }
                cartVO.setPrice(product.getPrice());
                cartVO.setQuantity(cart.getQuantity());
                // The line total is unit price times quantity, so 25.50 with a quantity of 3 gives
                // 76.50.
                cartVO.setTotalPrice(product.getPrice().multiply(new BigDecimal(cart.getQuantity())));
                cartVO.setTags(product.getTags());
                cartVO.setTagNames(resolveTagNames(product.getTags()));
                cartVO.setApproximateDuration(product.getApproximateDuration());
                cartVO.setBookableArtists(product.getBookableArtists());
                cartVOList.add(cartVO);
            }
        }
        return cartVOList;
    }

    @Override
    @Transactional
    public void clearCart(Long userId) {
        QueryWrapper<CartDO> wrapper = new QueryWrapper<>();
        wrapper.eq("user_id", userId)
               .eq("is_delete", 0);
        cartMapper.delete(wrapper);
    }

    /**
     * A null quantity, anything below 1 and anything above 99 all throw the same RuntimeException.
     */
    private void validateQuantity(Integer quantity) {
        if (quantity == null || quantity < 1 || quantity > 99) {
            throw new RuntimeException("购物车数量必须在1到99之间");
        }
    }

    // 将分号分隔的标签ID解析为逗号分隔的标签名称
    private String resolveTagNames(String tagIds) {
        // Null or blank input gives an empty string, never null.
        if (tagIds == null || tagIds.isBlank()) {
            return "";
        }
        // Each id is trimmed, blanks are dropped and the rest are parsed. Ids that are not
        // numbers, or that have no tag with a non-blank name, fall out. So "3; x;;7" becomes the
        // names of tags 3 and 7 joined by a comma. Each id costs one TagService lookup.
        return List.of(tagIds.split(";")).stream()
                .map(String::trim)
                .filter(tagId -> !tagId.isEmpty())
                .map(tagId -> {
                    try {
                        TagVO tagVO = tagService.getTagById(Long.parseLong(tagId));
                        return tagVO != null ? tagVO.getTagName() : null;
                    } catch (NumberFormatException ex) {
                        return null;
                    }
                })
                .filter(tagName -> tagName != null && !tagName.isBlank())
                .collect(Collectors.joining(","));
    }
}
