package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.ShopDTO;
import com.zentevex.yuminailcore.entity.ShopDO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ShopVO;

import java.util.List;

/**
 * A shop-name lookup returns a list, so several shops may match. pageShops also filters by the
 * shop ID.
 */
public interface ShopService extends IService<ShopDO> {

    Long createShop(ShopDTO dto);

    boolean updateShop(Long id, ShopDTO dto);

    boolean deleteShop(Long id);

    ShopVO getShopById(Long id);

    List<ShopVO> listAllShops();

    List<ShopVO> listShopsByShopName(String shopName);

    /**
     * 商店管理员分页查询
     */
    PageResultVO<ShopVO> pageShops(Integer pageNum, Integer pageSize, String keyword, Long shopId);
}
