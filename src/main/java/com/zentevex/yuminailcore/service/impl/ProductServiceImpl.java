/*
 * Manages products on top of MyBatis-Plus. Writes build a ProductDO from the DTO after checking
 * the bookable artist list against the user table, and reads turn each ProductDO into a ProductVO.
 * That conversion expands the semicolon-separated tag id string through TagService and the
 * comma-separated image id string through ObjectStorageFileService, so each product read costs one
 * lookup per listed id. Tag search goes the other way: it resolves a tag name to its id, then
 * matches that id inside the stored tag string. Like counts change through the mapper's dedicated
 * increment and decrement statements, not through the general update.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.ProductDTO;
import com.zentevex.yuminailcore.entity.BaseEntity;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.ObjectStorageFileService;
import com.zentevex.yuminailcore.service.ProductService;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.vo.ObjectStorageFileVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ProductVO;
import com.zentevex.yuminailcore.vo.TagInfo;
import com.zentevex.yuminailcore.vo.TagVO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 产品服务实现类
 */
@Service
@RequiredArgsConstructor
public class ProductServiceImpl extends ServiceImpl<ProductMapper, ProductDO> implements ProductService {
    
    /**
     * Used for the direct selects, the insert, the update and the like counters; deleteProduct
     * goes through the inherited removeById instead.
     */
    private final ProductMapper productMapper;
    /**
     * Queried by name in listProductsByTag and by id once per tag id in convertToVO.
     */
    private final TagService tagService;
    private final ObjectStorageFileService objectStorageFileService;
    /**
     * Read only by validateBookableArtists, to load each configured artist id.
     */
    private final UserMapper userMapper;

    /**
     * Validation runs before any write, so a bad artist list throws and no row is inserted. The
     * returned id is the one insert fills back into productDO. Like and collect counts are not set
     * here.
     */
    @Override
    public Long createProduct(ProductDTO productDTO) {
        validateBookableArtists(productDTO.getShopId(), productDTO.getBookableArtists());
        ProductDO productDO = new ProductDO();
        productDO.setShopId(productDTO.getShopId());
        productDO.setTitle(productDTO.getTitle());
        productDO.setDescription(productDTO.getDescription());
        productDO.setImageFileIds(productDTO.getImageFileIds());
        productDO.setPrice(productDTO.getPrice());
        productDO.setTags(productDTO.getTags());
        productDO.setApproximateDuration(productDTO.getApproximateDuration());
        productDO.setBookableArtists(productDTO.getBookableArtists());
        productDO.setAvailableCoupons(productDTO.getAvailableCoupons());
        productDO.setIsDelete(0);
        productMapper.insert(productDO);
        return productDO.getId();
    }

    /**
     * Returns false for an unknown id before validation runs. Otherwise the artist list is checked
     * against the DTO's shop id, not the stored one, so moving a product to another shop requires
     * artists from the new shop.
     */
    @Override
    public boolean updateProduct(Long id, ProductDTO productDTO) {
        ProductDO productDO = productMapper.selectById(id);
        if (productDO == null) {
            return false;
        }
        validateBookableArtists(productDTO.getShopId(), productDTO.getBookableArtists());
        
        productDO.setShopId(productDTO.getShopId());
        productDO.setTitle(productDTO.getTitle());
        productDO.setDescription(productDTO.getDescription());
        productDO.setImageFileIds(productDTO.getImageFileIds());
        productDO.setPrice(productDTO.getPrice());
        productDO.setTags(productDTO.getTags());
        productDO.setApproximateDuration(productDTO.getApproximateDuration());
        productDO.setBookableArtists(productDTO.getBookableArtists());
        productDO.setAvailableCoupons(productDTO.getAvailableCoupons());
        // updateById skips null fields, so the counts read above are not written back.
        productDO.setLikeCount(null);
        productDO.setCollectCount(null);
        
        return productMapper.updateById(productDO) > 0;
    }

    /**
     * Delegates to the inherited removeById and passes on its boolean result, with no prior select
     * as in updateProduct.
     */
    @Override
    public boolean deleteProduct(Long id) {
        return this.removeById(id);
    }

    /**
     * Both counters delegate straight to mapper statements and return the int they yield, with no
     * existence check on productId here.
     */
    @Override
    public int incrementLikeCount(Long productId) {
        return productMapper.incrementLikeCount(productId);
    }

    @Override
    public int decrementLikeCount(Long productId) {
        return productMapper.decrementLikeCount(productId);
    }

    @Override
    public ProductVO getProductById(Long id) {
        // Returns null only when selectById finds no row; a found row is expanded with tag and
        // image lookups.
        ProductDO productDO = productMapper.selectById(id);
        if (productDO == null) {
            return null;
        }
        return convertToVO(productDO);
    }

    @Override
    public List<ProductVO> listAllProducts() {
        // A null wrapper adds no condition, so every row the mapper returns is converted, each
        // with its own tag and file lookups.
        List<ProductDO> productDOs = productMapper.selectList(null);
        return productDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<ProductVO> listProductsByShopId(Long shopId) {
        // Filters on shop id alone; each row is then converted one by one, as in listAllProducts.
        List<ProductDO> productDOs = productMapper.selectList(Wrappers.<ProductDO>lambdaQuery()
                .eq(ProductDO::getShopId, shopId));
        return productDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<ProductVO> listProductsByTag(String tag) {
        // 查询包含指定标签的商品
        // 由于tags字段是以分号分隔的ID字符串，需要使用LIKE查询
        // 首先查找标签对应的ID
        TagVO tagVO = tagService.getTagByTagName(tag);
        // An unknown or soft-deleted tag name yields an empty list rather than null, because
        // getTagByTagName only matches rows with isDelete 0.
        if (tagVO == null) {
            return new ArrayList<>();
        }
        
        // 构建查询条件，查找包含该标签ID的商品
        String tagIdStr = String.valueOf(tagVO.getId());
        // The four patterns match the id as the whole value or as the first, last or middle entry.
        // Tag 5 therefore matches "5", "5;8", "2;5" and "2;5;8", but not "15;8" or "2;15", which a
        // plain substring match would catch. Entries stored with spaces around ";" do not match
        // these patterns, even though convertToVO trims them.
        List<ProductDO> productDOs = productMapper.selectList(
                Wrappers.<ProductDO>lambdaQuery()
                        .and(wrapper -> wrapper
                                // 单个标签情况
                                .eq(ProductDO::getTags, tagIdStr)
                                // 标签在开头
                                .or().likeRight(ProductDO::getTags, tagIdStr + ";")
                                // 标签在结尾
                                .or().likeLeft(ProductDO::getTags, ";" + tagIdStr)
                                // 标签在中间
                                .or().like(ProductDO::getTags, ";" + tagIdStr + ";")
                        )
        );
        
        return productDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }
    
    /**
     * 将ProductDO转换为ProductVO
     * @param productDO 商品数据对象
     * @return 商品视图对象
     */
    private ProductVO convertToVO(ProductDO productDO) {
        ProductVO productVO = new ProductVO();
        productVO.setId(productDO.getId());
        productVO.setShopId(productDO.getShopId());
        productVO.setTitle(productDO.getTitle());
        productVO.setDescription(productDO.getDescription());
        productVO.setImageFileIds(productDO.getImageFileIds());
        productVO.setPrice(productDO.getPrice());
        productVO.setTags(productDO.getTags());
        productVO.setLikeCount(productDO.getLikeCount());
        productVO.setCollectCount(productDO.getCollectCount());
        productVO.setApproximateDuration(productDO.getApproximateDuration());
        productVO.setBookableArtists(productDO.getBookableArtists());
        productVO.setAvailableCoupons(productDO.getAvailableCoupons());
        productVO.setCreateTime(productDO.getCreateTime());
        productVO.setUpdateTime(productDO.getUpdateTime());
        
        // 获取标签名称列表
        List<String> tagNames = new ArrayList<>();
        List<TagInfo> tagInfos = new ArrayList<>();
        // Tag ids are split on ";" and trimmed. An empty or non-numeric piece is skipped by the
        // catch below. An id whose tag is missing or soft-deleted is also skipped, since
        // getTagById returns null for both. For "3;;x;7" only 3 and 7 are looked up. tagList and
        // tagInfos are filled together, so they stay the same length and order.
        if (productDO.getTags() != null && !productDO.getTags().isEmpty()) {
            String[] tagIds = productDO.getTags().split(";");
            for (String tagIdStr : tagIds) {
                try {
                    Long tagId = Long.parseLong(tagIdStr.trim());
                    TagVO tagVO = tagService.getTagById(tagId);
                    if (tagVO != null) {
                        tagNames.add(tagVO.getTagName());
                        // 创建TagInfo对象
                        TagInfo tagInfo = new TagInfo();
                        tagInfo.setId(tagId);
                        tagInfo.setTagName(tagVO.getTagName());
                        tagInfo.setTextColor(tagVO.getTextColor());
                        tagInfo.setBgColor(tagVO.getBgColor());
                        tagInfo.setBorderColor(tagVO.getBorderColor());
                        tagInfos.add(tagInfo);
                    }
                } catch (NumberFormatException e) {
                    // 忽略无效的标签ID
                }
            }
        }
        productVO.setTagList(tagNames);
        productVO.setTagInfos(tagInfos);
        
        // 获取图片URL列表
        List<String> imageUrls = new ArrayList<>();
        // Image ids use "," rather than ";" as the separator. An id is kept only when the file
        // exists and has a non-null URL, so imageUrls can be shorter than the id list while
        // keeping its order.
        if (productDO.getImageFileIds() != null && !productDO.getImageFileIds().isEmpty()) {
            String[] fileIds = productDO.getImageFileIds().split(",");
            for (String fileIdStr : fileIds) {
                try {
                    Long fileId = Long.parseLong(fileIdStr.trim());
                    ObjectStorageFileVO fileVO = objectStorageFileService.getObjectStorageFileById(fileId);
                    if (fileVO != null && fileVO.getFileUrl() != null) {
                        imageUrls.add(fileVO.getFileUrl());
                    }
                } catch (NumberFormatException e) {
                    // 忽略无效的文件ID
                }
            }
        }
        productVO.setImageUrls(imageUrls);
        
        return productVO;
    }
    
    @Override
    public PageResultVO<ProductVO> pageProducts(Integer page, Integer size, String keyword, Long shopId) {
        // page and size go straight into Page, and the result below echoes the caller's values as
        // given; only total comes from the query.
        Page<ProductDO> pageParam = new Page<>(page, size);
        
        // 构建查询条件
        LambdaQueryWrapper<ProductDO> wrapper = Wrappers.lambdaQuery(ProductDO.class);
        
        // 关键字搜索（标题、描述）
        if (StringUtils.hasText(keyword)) {
            // The OR between title and description is wrapped in and() so the shop filter below
            // applies to both branches. Keyword "gel" with shop 4 gives (title like gel or
            // description like gel) and shopId = 4.
            wrapper.and(w -> w.like(ProductDO::getTitle, keyword)
                    .or()
                    .like(ProductDO::getDescription, keyword));
        }
        
        // 店铺筛选
        if (shopId != null && shopId > 0) {
            // A null, zero or negative shopId means no shop filter at all.
            wrapper.eq(ProductDO::getShopId, shopId);
        }
        
        // 按创建时间倒序排序
        wrapper.orderByDesc(BaseEntity::getCreateTime);
        
        // 执行分页查询
        Page<ProductDO> productPage = productMapper.selectPage(pageParam, wrapper);
        
        // 转换为PageResultVO<ProductVO>
        PageResultVO<ProductVO> result = new PageResultVO<>();
        // Only the current page's records are converted, so tag and file lookups grow with size,
        // not with total.
        result.setList(productPage.getRecords().stream()
                .map(this::convertToVO)
                .collect(Collectors.toList()));
        result.setTotal(productPage.getTotal());
        result.setPage(page);
        result.setSize(size);
        
        return result;
    }

    /**
     * An empty or blank list needs no shop and passes. Otherwise each comma-separated id is
     * trimmed and must name a user that exists, is not flagged deleted, has type 3 and belongs to
     * shopId. The first failing id throws a RuntimeException. For "12, ,15" ids 12 and 15 are
     * checked and the blank piece is skipped.
     */
    private void validateBookableArtists(Long shopId, String bookableArtists) {
        if (!StringUtils.hasText(bookableArtists)) {
            return;
        }
        if (shopId == null || shopId <= 0) {
            throw new RuntimeException("配置可预约美甲师前必须先选择店铺");
        }
        for (String artistIdStr : bookableArtists.split(",")) {
            if (!StringUtils.hasText(artistIdStr)) {
                continue;
            }
            Long artistId;
            try {
                artistId = Long.parseLong(artistIdStr.trim());
            } catch (NumberFormatException ex) {
                throw new RuntimeException("可预约美甲师配置格式不正确");
            }
            UserDO artist = userMapper.selectById(artistId);
            // A null isDelete counts as not deleted here, because only the value 1 is rejected.
            if (artist == null || Integer.valueOf(1).equals(artist.getIsDelete())) {
                throw new RuntimeException("存在无效的美甲师配置");
            }
            if (!Integer.valueOf(3).equals(artist.getType())) {
                throw new RuntimeException("存在非美甲师账号被配置到可预约列表");
            }
            // shopId is non-null past the earlier check, so this equals cannot throw; an artist
            // with a null shop id fails the comparison and throws.
            if (!shopId.equals(artist.getShopId())) {
                throw new RuntimeException("不可跨店铺配置可预约美甲师");
            }
        }
    }
}
