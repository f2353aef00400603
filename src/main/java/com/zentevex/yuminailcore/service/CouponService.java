package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.CouponDTO;
import com.zentevex.yuminailcore.entity.CouponDO;
import com.zentevex.yuminailcore.vo.CouponVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.UserCouponVO;

import java.util.List;

/**
 * Create, update, delete, assign and distribute take the acting shopId. Coupons appear both as
 * CouponVO and as per-user UserCouponVO. useCoupon and getAvailableCoupons work on the user
 * copies, and useCoupon identifies one by userCouponId. Also extends IService for generic CRUD.
 */
public interface CouponService extends IService<CouponDO> {

    /**
     * 创建优惠券
     */
    Long createCoupon(CouponDTO couponDTO, Long shopId);

    /**
     * 更新优惠券
     */
    boolean updateCoupon(Long id, CouponDTO couponDTO, Long shopId);

    /**
     * 删除优惠券
     */
    boolean deleteCoupon(Long id, Long shopId);

    /**
     * 根据ID查询优惠券详情
     */
    CouponVO getCouponById(Long id);

    /**
     * 分页查询优惠券列表
     */
    PageResultVO<CouponVO> listCoupons(Integer pageNum, Integer pageSize, Long shopId);

    /**
     * 查询所有优惠券列表（无分页）
     */
    List<CouponVO> listAllCoupons();

    /**
     * 分发优惠券给用户
     */
    boolean assignCouponToUser(Long userId, Long couponId, Long shopId);

    /**
     * 查询用户的优惠券列表
     */
    List<UserCouponVO> listUserCoupons(Long userId, Integer status);

    /**
     * 使用优惠券
     */
    boolean useCoupon(Long userCouponId, Long userId);

    /**
     * 获取可用优惠券（根据场景和金额筛选）
     */
    List<UserCouponVO> getAvailableCoupons(Long userId, String productTags, Double orderAmount, Long shopId);

    /**
     * 初始化默认的 VIP 自动发放优惠券
     */
    void initializeDefaultVipAutoCoupons(Long shopId);

    /**
     * 向指定人群分发优惠券
     */
    boolean distributeCoupon(Long couponId, List<Long> targetUserIds, Integer quantity, Long shopId);
}
