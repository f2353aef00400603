/*
 * Manages shop records with MyBatis-Plus, copying DTO fields onto ShopDO for writes and mapping
 * rows to ShopVO for reads. Creating a shop also asks CouponService to set up default VIP auto
 * coupons for the new id, inside one transaction. The full list and the paged query filter to
 * isDelete 0. Lookup by id, name search and delete act on whatever row the mapper returns. ShopVO
 * URL lists are left empty; only the stored file ids are passed on.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.ShopDTO;
import com.zentevex.yuminailcore.entity.BaseEntity;
import com.zentevex.yuminailcore.entity.ShopDO;
import com.zentevex.yuminailcore.mapper.ShopMapper;
import com.zentevex.yuminailcore.service.CouponService;
import com.zentevex.yuminailcore.service.ShopService;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ShopVO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 店铺服务实现类
 */
@Service
@RequiredArgsConstructor
public class ShopServiceImpl extends ServiceImpl<ShopMapper, ShopDO> implements ShopService {
    
    /**
     * Used for every direct select, insert and update; deleteShop's removeById goes through the
     * inherited ServiceImpl.
     */
    private final ShopMapper shopMapper;
    /**
     * Called only from createShop, to seed coupons for a newly inserted shop.
     */
    private final CouponService couponService;

    /**
     * The insert must come first so that shopDO carries its generated id into the coupon call.
     * rollbackFor = Exception.class makes any exception from the coupon setup, checked or
     * unchecked, undo the shop insert, so no shop is left without its default coupons.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long createShop(ShopDTO shopDTO) {
        ShopDO shopDO = new ShopDO();
        shopDO.setShopName(shopDTO.getShopName());
        shopDO.setDescription(shopDTO.getDescription());
        shopDO.setAddress(shopDTO.getAddress());
        shopDO.setBusinessHours(shopDTO.getBusinessHours());
        shopDO.setCoverImageFileId(shopDTO.getCoverImageFileId());
        shopDO.setImageFileIds(shopDTO.getImageFileIds());
        shopDO.setIsDelete(0);
        shopMapper.insert(shopDO);
        couponService.initializeDefaultVipAutoCoupons(shopDO.getId());
        return shopDO.getId();
    }

    /**
     * Not transactional, unlike createShop. Returns false for an unknown id; otherwise the six
     * editable fields are taken from the DTO, and the result reports whether updateById touched a
     * row.
     */
    @Override
    public boolean updateShop(Long id, ShopDTO shopDTO) {
        ShopDO shopDO = shopMapper.selectById(id);
        if (shopDO == null) {
            return false;
        }
        shopDO.setShopName(shopDTO.getShopName());
        shopDO.setDescription(shopDTO.getDescription());
        shopDO.setAddress(shopDTO.getAddress());
        shopDO.setBusinessHours(shopDTO.getBusinessHours());
        shopDO.setCoverImageFileId(shopDTO.getCoverImageFileId());
        shopDO.setImageFileIds(shopDTO.getImageFileIds());
        return shopMapper.updateById(shopDO) > 0;
    }

    @Override
    public boolean deleteShop(Long id) {
        // The select first lets an unknown id return false without calling removeById.
        ShopDO shopDO = shopMapper.selectById(id);
        if (shopDO == null) {
            return false;
        }
        return this.removeById(id);
    }

    @Override
    public ShopVO getShopById(Long id) {
        // No isDelete check here, so a row flagged deleted is still returned if selectById finds
        // it.
        ShopDO shopDO = shopMapper.selectById(id);
        if (shopDO == null) {
            return null;
        }
        return convertToVO(shopDO);
    }

    @Override
    public List<ShopVO> listAllShops() {
        List<ShopDO> shopDOs = shopMapper.selectList(Wrappers.<ShopDO>lambdaQuery()
                .eq(ShopDO::getIsDelete, 0));
        return shopDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<ShopVO> listShopsByShopName(String shopName) {
        // Substring match on the name; unlike listAllShops, this adds no isDelete condition.
        List<ShopDO> shopDOs = shopMapper.selectList(Wrappers.<ShopDO>lambdaQuery()
                .like(ShopDO::getShopName, shopName));
        return shopDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }
    
    @Override
    public PageResultVO<ShopVO> pageShops(Integer page, Integer size, String keyword, Long shopId) {
        Page<ShopDO> pageParam = new Page<>(page, size);
        
        // 构建查询条件
        LambdaQueryWrapper<ShopDO> wrapper = Wrappers.lambdaQuery(ShopDO.class);
        
        // 只查询未删除的店铺
        wrapper.eq(ShopDO::getIsDelete, 0);
        
        // 关键字搜索（店铺名称、描述、地址）
        if (StringUtils.hasText(keyword)) {
            wrapper.and(w -> w.like(ShopDO::getShopName, keyword)
                    .or()
                    .like(ShopDO::getDescription, keyword)
                    .or()
                    .like(ShopDO::getAddress, keyword));
        }
        
        // 店铺ID筛选
        if (shopId != null && shopId > 0) {
            // Filters on the shop's own id, so with a positive shopId the page holds at most that
            // one shop, still subject to the delete flag and keyword.
            wrapper.eq(ShopDO::getId, shopId);
        }
        
        // 按创建时间倒序排序
        wrapper.orderByDesc(BaseEntity::getCreateTime);
        
        // 执行分页查询
        Page<ShopDO> shopPage = shopMapper.selectPage(pageParam, wrapper);
        
        // 转换为PageResultVO<ShopVO>
        PageResultVO<ShopVO> result = new PageResultVO<>();
        result.setList(shopPage.getRecords().stream()
                .map(this::convertToVO)
                .collect(Collectors.toList()));
        result.setTotal(shopPage.getTotal());
        result.setPage(page);
        result.setSize(size);
        
        return result;
    }
    
    /**
     * 将ShopDO转换为ShopVO
     * @param shopDO 店铺数据对象
     * @return 店铺视图对象
     */
    private ShopVO convertToVO(ShopDO shopDO) {
        // No file lookups happen here: coverImageUrls and imageUrls are always new empty lists,
        // and only the id fields are copied across.
        ShopVO shopVO = new ShopVO();
        shopVO.setId(shopDO.getId());
        shopVO.setShopName(shopDO.getShopName());
        shopVO.setDescription(shopDO.getDescription());
        shopVO.setAddress(shopDO.getAddress());
        shopVO.setBusinessHours(shopDO.getBusinessHours());
        shopVO.setCoverImageFileId(shopDO.getCoverImageFileId());
        shopVO.setCoverImageUrls(new ArrayList<>());
        shopVO.setImageFileIds(shopDO.getImageFileIds());
        shopVO.setImageUrls(new ArrayList<>());
        shopVO.setCreateTime(shopDO.getCreateTime());
        shopVO.setUpdateTime(shopDO.getUpdateTime());
        return shopVO;
    }
}
