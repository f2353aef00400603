/*
 * Routes coupon administration and customer coupon use under /coupon. Admin endpoints carry a
 * RequirePermission code and accept an optional shopId query parameter, which is passed through
 * unchanged to CouponService. Customer endpoints carry no permission code and instead read userId
 * from a request attribute, so they depend on something earlier in the request chain having set
 * that attribute. Every handler makes one service call and wraps the returned value in
 * Result.success.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.CouponDTO;
import com.zentevex.yuminailcore.service.CouponService;
import com.zentevex.yuminailcore.vo.CouponVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.UserCouponVO;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优惠券控制器
 */
@RestController
@RequestMapping("/coupon")
public class CouponController {

    /**
     * The only dependency; each endpoint makes exactly one call on it.
     */
    private final CouponService couponService;

    /**
     * 创建优惠券
     */
    @PostMapping("/create")
    @RequirePermission("coupon:create")
    public Result<Long> createCoupon(
            @RequestBody CouponDTO couponDTO,
            @RequestParam(required = false) Long shopId) {
        // shopId is optional and arrives as null when omitted. The service receives it together
        // with the JSON body.
        Long couponId = couponService.createCoupon(couponDTO, shopId);
        return Result.success(couponId);
    }
    
    /**
     * 更新优惠券
     */
    @PutMapping("/update/{id}")
    @RequirePermission("coupon:edit")
    public Result<Boolean> updateCoupon(
            @PathVariable Long id,
            @RequestBody CouponDTO couponDTO,
            @RequestParam(required = false) Long shopId) {
        // The path id, the body and the optional shopId all travel to the service as separate
        // arguments.
        boolean success = couponService.updateCoupon(id, couponDTO, shopId);
        return Result.success(success);
    }
    
    /**
     * 删除优惠券
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("coupon:delete")
    public Result<Boolean> deleteCoupon(
            @PathVariable Long id,
            @RequestParam(required = false) Long shopId) {
        // A false return still becomes a success Result that carries false.
        boolean success = couponService.deleteCoupon(id, shopId);
        return Result.success(success);
    }
    
    /**
     * 根据ID获取优惠券
     */
    @GetMapping("/detail/{id}")
    @RequirePermission("coupon:view")
    public Result<CouponVO> getCouponById(@PathVariable Long id) {
        // Unlike the other admin endpoints, this lookup takes no shopId, so only the id reaches
        // the service.
        CouponVO couponVO = couponService.getCouponById(id);
        return Result.success(couponVO);
    }
    
    /**
     * 获取优惠券列表
     */
    @GetMapping("/list")
    @RequirePermission("coupon:view")
    public Result<PageResultVO<CouponVO>> listCoupons(
            @RequestParam Integer page,
            @RequestParam Integer size,
            @RequestParam(required = false) Long shopId) {
        // page and size are required, so Spring rejects a request missing either before this line
        // runs. No range check on them is done here.
        PageResultVO<CouponVO> pageResult = couponService.listCoupons(page, size, shopId);
        return Result.success(pageResult);
    }
    
    /**
     * 为用户分配优惠券
     */
    @PostMapping("/assign")
    @RequirePermission("coupon:assign")
    public Result<Boolean> assignCouponToUser(
            @RequestParam Long userId,
            @RequestParam Long couponId,
            @RequestParam(required = false) Long shopId) {
        // Uses the same coupon:assign permission code as the bulk distribute endpoint below.
        boolean success = couponService.assignCouponToUser(userId, couponId, shopId);
        return Result.success(success);
    }
    
    /**
     * 获取用户优惠券列表
     */
    @GetMapping("/user/list")
    public Result<List<UserCouponVO>> listUserCoupons(
            @RequestParam(required = false) Integer status,
            @RequestAttribute("userId") Long userId) {
        // userId comes from the request attribute rather than from a client parameter. status is
        // optional and reaches the service as null when omitted.
        List<UserCouponVO> userCoupons = couponService.listUserCoupons(userId, status);
        return Result.success(userCoupons);
    }
    
    /**
     * 使用优惠券
     */
    @PostMapping("/use")
    public Result<Boolean> useCoupon(@RequestParam Long userCouponId, @RequestAttribute("userId") Long userId) {
        // The service receives the attribute userId alongside the client-supplied userCouponId.
        boolean success = couponService.useCoupon(userCouponId, userId);
        return Result.success(success);
    }
    
    /**
     * 获取可用优惠券列表
     */
    @GetMapping("/available")
    public Result<List<UserCouponVO>> getAvailableCoupons(
            @RequestParam(required = false, defaultValue = "") String productTags,
            @RequestParam Double productPrice,
            @RequestParam(required = false) Long shopId,
            @RequestAttribute("userId") Long userId) {
        // Because of its default, productTags is never null here. productPrice is required, so a
        // request without it is rejected before the call.
        List<UserCouponVO> availableCoupons = couponService.getAvailableCoupons(userId, productTags, productPrice, shopId);
        return Result.success(availableCoupons);
    }

    /**
     * 分发优惠券
     */
    @PostMapping("/distribute")
    @RequirePermission("coupon:assign")
    public Result<Boolean> distributeCoupon(
            @RequestParam Long couponId,
            @RequestParam List<Long> userIds,
            @RequestParam Integer quantity,
            @RequestParam(required = false) Long shopId) {
        // userIds binds from repeated or comma-separated query values, e.g. userIds=1,2,3 gives
        // [1, 2, 3]. quantity is a single required value for the whole call.
        boolean success = couponService.distributeCoupon(couponId, userIds, quantity, shopId);
        return Result.success(success);
    }

/**
 * Constructor injection keeps the service field final.
 */
public CouponController(final CouponService couponService) {
    this.couponService = couponService;
}
}
