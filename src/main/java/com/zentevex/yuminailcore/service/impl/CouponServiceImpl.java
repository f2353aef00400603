/*
 * Manages shop coupons and the per-user copies of them: creating, editing, soft-deleting and
 * listing coupon rows, issuing copies to users, using up a copy, and picking the coupons that
 * apply to one product. Coupon rows go through the inherited MyBatis-Plus ServiceImpl methods,
 * while copies, coupon-tag links, tags, shops and users go through their own mappers. Tag rules
 * live in coupon-tag rows that handleCouponTags writes on create and update and that checkTagMatch
 * reads back when coupons are offered. getAvailableCoupons merges a user's unused copies with VIP
 * auto coupons for the user's level, filters both through isCouponApplicable and ranks them by the
 * saving that calculateDiscountAmount computes. VIP auto coupons are created per shop by
 * initializeDefaultVipAutoCoupons, and both issuing methods refuse them.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.CouponDTO;
import com.zentevex.yuminailcore.entity.CouponDO;
import com.zentevex.yuminailcore.entity.CouponTagDO;
import com.zentevex.yuminailcore.entity.ShopDO;
import com.zentevex.yuminailcore.entity.TagDO;
import com.zentevex.yuminailcore.entity.UserCouponDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.CouponMapper;
import com.zentevex.yuminailcore.mapper.CouponTagMapper;
import com.zentevex.yuminailcore.mapper.ShopMapper;
import com.zentevex.yuminailcore.mapper.TagMapper;
import com.zentevex.yuminailcore.mapper.UserCouponMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.CouponService;
import com.zentevex.yuminailcore.vo.CouponVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.TagVO;
import com.zentevex.yuminailcore.vo.UserCouponVO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CouponServiceImpl extends ServiceImpl<CouponMapper, CouponDO> implements CouponService {

    /**
     * Tags an offered option in getAvailableCoupons: with COUPON_SOURCE_USER the option id is a
     * user-coupon row id, and with COUPON_SOURCE_SYSTEM_VIP it is the coupon id itself, so callers
     * must read sourceType before using the id.
     */
    private static final String COUPON_SOURCE_USER = "USER_COUPON";
    private static final String COUPON_SOURCE_SYSTEM_VIP = "SYSTEM_VIP";

    /**
     * A coupon with this couponScene and autoMatch 1 is a VIP auto coupon:
     * listVipAutoCouponsByShop finds it by level, and assignCouponToUser and distributeCoupon
     * refuse to issue it.
     */
    private static final String COUPON_SCENE_VIP_AUTO = "VIP_AUTO";
    /**
     * Stock and expiry given to every template coupon that initializeDefaultVipAutoCoupons
     * creates.
     */
    private static final int DEFAULT_VIP_AUTO_COUPON_TOTAL_COUNT = 999999;
    private static final LocalDateTime DEFAULT_VIP_AUTO_COUPON_END_TIME = LocalDateTime.of(2099, 12, 31, 23, 59, 59);
    /**
     * Templates created for each shop; discountValue is on a ten scale, so 9.5 charges 95% of the
     * order, as calculateDiscountAmount computes. requiredVipLevel must equal a user's level
     * string exactly for getAvailableCoupons to offer the coupon.
     */
    private static final List<VipAutoCouponTemplate> DEFAULT_SHOP_VIP_AUTO_COUPONS = List.of(
            new VipAutoCouponTemplate("BRONZE_95", "青铜VIP自动95折券", "青铜", BigDecimal.valueOf(9.5)),
            new VipAutoCouponTemplate("SILVER_92", "白银VIP自动92折券", "白银", BigDecimal.valueOf(9.2)),
            new VipAutoCouponTemplate("GOLD_90", "黄金VIP自动90折券", "黄金", BigDecimal.valueOf(9.0))
    );

    /**
     * Users at this level, or with a null or blank level, get no VIP auto coupons in
     * getAvailableCoupons.
     */
    private static final String VIP_LEVEL_NORMAL = "普通";

    /**
     * Injected through the Lombok-generated constructor; the coupon table itself is reached
     * through the inherited ServiceImpl methods such as getById, save, updateById, list and page.
     */
    private final CouponTagMapper couponTagMapper;
    private final UserCouponMapper userCouponMapper;
    private final TagMapper tagMapper;
    private final ShopMapper shopMapper;
    private final UserMapper userMapper;

    @Override
    @Transactional
    public Long createCoupon(CouponDTO couponDTO, Long shopId) {
        // New coupons start with usedCount 0 and status 1; every other field is copied straight
        // from the DTO.
        CouponDO couponDO = new CouponDO();
        couponDO.setCouponCode(couponDTO.getCouponCode());
        couponDO.setCouponName(couponDTO.getCouponName());
        couponDO.setCouponType(couponDTO.getCouponType());
        couponDO.setDiscountValue(couponDTO.getDiscountValue());
        couponDO.setMinAmount(couponDTO.getMinAmount());
        couponDO.setReduceAmount(couponDTO.getReduceAmount());
        couponDO.setTotalCount(couponDTO.getTotalCount());
        couponDO.setUsedCount(0);
        couponDO.setStartTime(couponDTO.getStartTime());
        couponDO.setEndTime(couponDTO.getEndTime());
        couponDO.setStatus(1); // 默认可用
        couponDO.setShopId(shopId);
        couponDO.setCouponScene(couponDTO.getCouponScene());
        couponDO.setRequiredVipLevel(couponDTO.getRequiredVipLevel());
        couponDO.setAutoMatch(couponDTO.getAutoMatch());

        // save fills in the generated id, which handleCouponTags needs for its rows, so the tag
        // step must come after it.
        save(couponDO);
        handleCouponTags(couponDO.getId(), couponDTO.getAvailableTagIds(), couponDTO.getUnavailableTagIds());
        return couponDO.getId();
    }

    @Override
    @Transactional
    public boolean updateCoupon(Long id, CouponDTO couponDTO, Long shopId) {
        CouponDO couponDO = getById(id);
        if (couponDO == null) {
            return false;
        }
        // isOwnedByShop lets a null caller shopId edit any coupon, while a non-null one must equal
        // the coupon's shopId; a coupon with no shop can be edited only with a null caller shopId.
        if (!isOwnedByShop(couponDO, shopId)) {
            return false;
        }

        // usedCount and status keep their stored values, so raising totalCount does not bring a
        // status 3 coupon back to 1.
        couponDO.setCouponCode(couponDTO.getCouponCode());
        couponDO.setCouponName(couponDTO.getCouponName());
        couponDO.setCouponType(couponDTO.getCouponType());
        couponDO.setDiscountValue(couponDTO.getDiscountValue());
        couponDO.setMinAmount(couponDTO.getMinAmount());
        couponDO.setReduceAmount(couponDTO.getReduceAmount());
        couponDO.setTotalCount(couponDTO.getTotalCount());
        couponDO.setStartTime(couponDTO.getStartTime());
        couponDO.setEndTime(couponDTO.getEndTime());
        // The coupon is reassigned to the caller's shopId; updateById skips a null shopId, so the
        // coupon keeps its shop.
        couponDO.setShopId(shopId);
        couponDO.setCouponScene(couponDTO.getCouponScene());
        couponDO.setRequiredVipLevel(couponDTO.getRequiredVipLevel());
        couponDO.setAutoMatch(couponDTO.getAutoMatch());

        updateById(couponDO);
        // Tag rows are reconciled to the DTO's lists; a null list counts as empty, so existing
        // rows that no list names are deleted.
        handleCouponTags(id, couponDTO.getAvailableTagIds(), couponDTO.getUnavailableTagIds());
        // true is returned whenever the coupon exists and the ownership check passed.
        return true;
    }

    @Override
    @Transactional
    public boolean deleteCoupon(Long id, Long shopId) {
        CouponDO couponDO = getById(id);
        if (couponDO == null) {
            return false;
        }
        if (!isOwnedByShop(couponDO, shopId)) {
            return false;
        }

        // Soft delete: the row stays, and its user copies and tag rows are left untouched; paths
        // that filter on isDelete = 0 stop returning it.
        couponDO.setIsDelete(1);
        return updateById(couponDO);
    }

    @Override
    public CouponVO getCouponById(Long id) {
        // No shop check here, so a coupon from any shop can be read as long as it is not
        // soft-deleted.
        CouponDO couponDO = getById(id);
        if (couponDO == null || couponDO.getIsDelete() == 1) {
            return null;
        }
        return convertToCouponVO(couponDO);
    }

    @Override
    public PageResultVO<CouponVO> listCoupons(Integer page, Integer size, Long shopId) {
        // page and size go straight into the MyBatis-Plus Page and are echoed back unchanged in
        // the result.
        Page<CouponDO> pageInfo = new Page<>(page, size);
        LambdaQueryWrapper<CouponDO> wrapper = new LambdaQueryWrapper<CouponDO>()
                .eq(CouponDO::getIsDelete, 0)
                .orderByDesc(CouponDO::getCreateTime);
        
        // A null shopId lists coupons from every shop, newest first.
        if (shopId != null) {
            wrapper.eq(CouponDO::getShopId, shopId);
        }
        
        IPage<CouponDO> couponPage = page(pageInfo, wrapper);

        List<CouponVO> couponVOs = couponPage.getRecords().stream()
                .map(this::convertToCouponVO)
                .collect(Collectors.toList());

        PageResultVO<CouponVO> pageResult = new PageResultVO<>();
        pageResult.setList(couponVOs);
        pageResult.setTotal(couponPage.getTotal());
        pageResult.setPage(page);
        pageResult.setSize(size);

        return pageResult;
    }

    @Override
    public List<CouponVO> listAllCoupons() {
        // Every non-deleted coupon from every shop, newest first and unpaged; each one also costs
        // the shop and tag queries in convertToCouponVO.
        List<CouponDO> couponDOs = list(new LambdaQueryWrapper<CouponDO>()
                .eq(CouponDO::getIsDelete, 0)
                .orderByDesc(CouponDO::getCreateTime));

        return couponDOs.stream()
                .map(this::convertToCouponVO)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public boolean assignCouponToUser(Long userId, Long couponId, Long shopId) {
        CouponDO couponDO = getById(couponId);
        if (couponDO == null || couponDO.getIsDelete() == 1) {
            return false;
        }
        // Unlike isOwnedByShop, matchesShop also accepts coupons with no shop, so any shop can
        // issue a shop-less coupon.
        if (!matchesShop(couponDO, shopId)) {
            return false;
        }
        // Only status 1 coupons are issued; status 3, which useCoupon sets once usedCount reaches
        // totalCount, and any other value return false.
        if (couponDO.getStatus() != 1) {
            return false;
        }

        // A VIP auto coupon throws instead of returning false, so the caller sees an error rather
        // than a plain refusal.
        if (isVipAutoCoupon(couponDO)) {
            throw new RuntimeException("VIP 自动券为系统模板券，不支持手动发放");
        }

        // One live copy per user and coupon: copies in any status count, used ones included, so a
        // user who has already used the coupon cannot get it again through this method.
        UserCouponDO existing = userCouponMapper.selectOne(new LambdaQueryWrapper<UserCouponDO>()
                .eq(UserCouponDO::getUserId, userId)
                .eq(UserCouponDO::getCouponId, couponId)
                .eq(UserCouponDO::getIsDelete, 0));
        if (existing != null) {
            return false;
        }

        UserCouponDO userCouponDO = new UserCouponDO();
        userCouponDO.setUserId(userId);
        userCouponDO.setCouponId(couponId);
        // Status 1 marks an unused copy; useCoupon later moves it to 2.
        userCouponDO.setStatus(1);
        userCouponDO.setObtainTime(LocalDateTime.now());

        userCouponMapper.insert(userCouponDO);
        return true;
    }

    @Override
    public List<UserCouponVO> listUserCoupons(Long userId, Integer status) {
        LambdaQueryWrapper<UserCouponDO> queryWrapper = new LambdaQueryWrapper<UserCouponDO>()
                .eq(UserCouponDO::getUserId, userId)
                .eq(UserCouponDO::getIsDelete, 0);
        // A null status returns copies in every status.
        if (status != null) {
            queryWrapper.eq(UserCouponDO::getStatus, status);
        }
        List<UserCouponDO> userCouponDOs = userCouponMapper.selectList(queryWrapper);

        return userCouponDOs.stream()
                .map(userCouponDO -> {
                    // One coupon lookup per copy; a copy whose coupon row getById cannot find is
                    // dropped from the result.
                    CouponDO couponDO = getById(userCouponDO.getCouponId());
                    return couponDO == null ? null : convertToUserCouponVO(userCouponDO, couponDO);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public boolean useCoupon(Long userCouponId, Long userId) {
        // Both rows are read with row locks, so concurrent uses of one copy or one coupon wait
        // for each other instead of overwriting each other's status and count.
        UserCouponDO userCouponDO = userCouponMapper.selectOne(new LambdaQueryWrapper<UserCouponDO>()
                .eq(UserCouponDO::getId, userCouponId).last("FOR UPDATE"));
        if (userCouponDO == null || userCouponDO.getIsDelete() == 1) {
            return false;
        }

        // A copy that belongs to another user returns false instead of throwing.
        if (!userCouponDO.getUserId().equals(userId)) {
            return false;
        }

        // Only unused copies (status 1) can be used; an already used copy returns false, so
        // repeating the call does not count twice.
        if (userCouponDO.getStatus() != 1) {
            return false;
        }

        CouponDO couponDO = getOne(new LambdaQueryWrapper<CouponDO>()
                .eq(CouponDO::getId, userCouponDO.getCouponId()).last("FOR UPDATE"));
        // Only the end time is checked here, and a coupon with no end time never expires; a coupon
        // whose start time is still in the future can be used.
        if (couponDO == null || couponDO.getEndTime() != null && couponDO.getEndTime().isBefore(LocalDateTime.now())) {
            return false;
        }

        // The copy and the coupon are updated in the same transaction while both rows are still
        // locked.
        userCouponDO.setStatus(2);
        userCouponDO.setUseTime(LocalDateTime.now());
        userCouponMapper.updateById(userCouponDO);

        // Example: with totalCount 100, usedCount 99 becomes 100 and reaches the total, so the
        // coupon moves to status 3 and isCouponApplicable stops offering it.
        couponDO.setUsedCount(couponDO.getUsedCount() + 1);
        if (couponDO.getUsedCount() >= couponDO.getTotalCount()) {
            couponDO.setStatus(3);
        }
        updateById(couponDO);

        return true;
    }

    @Override
    public List<UserCouponVO> getAvailableCoupons(Long userId, String productTags, Double productPrice, Long shopId) {
        // A null price becomes 0, so full-reduction coupons with a positive minAmount are filtered
        // out, every saving is 0, and the end-time order alone decides the ranking.
        BigDecimal orderAmount = productPrice == null ? BigDecimal.ZERO : BigDecimal.valueOf(productPrice);
        LocalDateTime now = LocalDateTime.now();
        List<UserCouponVO> availableCoupons = new ArrayList<>();

        // Only unused, non-deleted copies are considered; the coupon row behind each one is then
        // checked for time window, shop, minimum amount and tags.
        List<UserCouponDO> userCouponDOs = userCouponMapper.selectList(new LambdaQueryWrapper<UserCouponDO>()
                .eq(UserCouponDO::getUserId, userId)
                .eq(UserCouponDO::getStatus, 1)
                .eq(UserCouponDO::getIsDelete, 0));

        for (UserCouponDO userCouponDO : userCouponDOs) {
            // getById may return null for a missing coupon, and isCouponApplicable treats that as
            // not applicable.
            CouponDO couponDO = getById(userCouponDO.getCouponId());
            if (isCouponApplicable(couponDO, now, orderAmount, productTags, shopId)) {
                availableCoupons.add(convertToUserCouponVO(userCouponDO, couponDO));
            }
        }

        // VIP auto coupons are not held as copies; they are offered straight from the coupon table
        // to any user whose level is set and differs from VIP_LEVEL_NORMAL.
        UserDO userDO = userMapper.selectById(userId);
        String currentVipLevel = userDO == null ? null : userDO.getLevel();
        if (currentVipLevel != null && !currentVipLevel.isBlank() && !VIP_LEVEL_NORMAL.equals(currentVipLevel)) {
            List<CouponDO> vipCoupons = listVipAutoCouponsByShop(currentVipLevel, shopId);
            for (CouponDO couponDO : vipCoupons) {
                if (isCouponApplicable(couponDO, now, orderAmount, productTags, shopId)) {
                    availableCoupons.add(convertToSystemVipCouponVO(couponDO));
                }
            }
        }

        // Largest saving first, then earliest end time, with no end time last. Example with an
        // order of 100: a 9.2 discount coupon saves 100 − 92.00 = 8.00, and a full-reduction
        // coupon with reduceAmount 10 saves 10, so the reduction coupon comes first.
        availableCoupons.sort(Comparator
                .comparing((UserCouponVO item) -> calculateDiscountAmount(item, orderAmount))
                .reversed()
                .thenComparing(UserCouponVO::getEndTime, Comparator.nullsLast(LocalDateTime::compareTo)));

        return availableCoupons;
    }

    @Override
    @Transactional
    public void initializeDefaultVipAutoCoupons(Long shopId) {
        if (shopId == null || shopId <= 0) {
            return;
        }

        // All templates created in one call share this start time.
        LocalDateTime startTime = LocalDateTime.now();
        for (VipAutoCouponTemplate template : DEFAULT_SHOP_VIP_AUTO_COUPONS) {
            // Codes are shop-specific, for example shop 7 with GOLD_90 gives
            // VIP_AUTO_SHOP_7_GOLD_90. Any existing row with that code, soft-deleted or not,
            // causes the template to be skipped, so calling this again only fills in missing
            // templates.
            String couponCode = buildShopVipAutoCouponCode(shopId, template.codeSuffix());
            CouponDO existingCoupon = lambdaQuery()
                    .eq(CouponDO::getCouponCode, couponCode)
                    .one();
            if (existingCoupon != null) {
                continue;
            }

            CouponDO couponDO = new CouponDO();
            couponDO.setCouponCode(couponCode);
            couponDO.setCouponName(template.couponName());
            // Type 1 is the discount type; minAmount and reduceAmount are zero, and
            // isCouponApplicable checks minAmount only for type 2 anyway.
            couponDO.setCouponType(1);
            couponDO.setDiscountValue(template.discountValue());
            couponDO.setMinAmount(BigDecimal.ZERO);
            couponDO.setReduceAmount(BigDecimal.ZERO);
            couponDO.setTotalCount(DEFAULT_VIP_AUTO_COUPON_TOTAL_COUNT);
            couponDO.setUsedCount(0);
            couponDO.setStartTime(startTime);
            couponDO.setEndTime(DEFAULT_VIP_AUTO_COUPON_END_TIME);
            couponDO.setStatus(1);
            couponDO.setShopId(shopId);
            couponDO.setCouponScene(COUPON_SCENE_VIP_AUTO);
            couponDO.setRequiredVipLevel(template.requiredVipLevel());
            couponDO.setAutoMatch(1);
            couponDO.setIsDelete(0);
            save(couponDO);
        }
    }

    @Override
    @Transactional
    public boolean distributeCoupon(Long couponId, List<Long> userIds, Integer quantity, Long shopId) {
        CouponDO couponDO = getById(couponId);
        if (couponDO == null || couponDO.getIsDelete() == 1) {
            return false;
        }
        if (!matchesShop(couponDO, shopId)) {
            return false;
        }
        if (couponDO.getStatus() != 1) {
            return false;
        }

        if (isVipAutoCoupon(couponDO)) {
            throw new RuntimeException("VIP 自动券为系统模板券，不支持手动发放");
        }

        // The whole batch is checked against the copies already issued before anything is inserted.
        // For example, 3 users × 2 copies needs 6; with 95 of 100 already issued the call is
        // rejected and nothing is issued.
        int totalNeeded = userIds.size() * quantity;
        // Counts live copies in any status, used ones included.
        Long issuedCount = userCouponMapper.selectCount(new LambdaQueryWrapper<UserCouponDO>()
                .eq(UserCouponDO::getCouponId, couponId)
                .eq(UserCouponDO::getIsDelete, 0));
        if (issuedCount + totalNeeded > couponDO.getTotalCount()) {
            return false;
        }

        // Each listed user gets quantity copies. Unlike assignCouponToUser, users who already hold
        // a copy are not skipped, and an id repeated in userIds gets copies once per occurrence.
        for (Long userId : userIds) {
            for (int i = 0; i < quantity; i++) {
                UserCouponDO userCouponDO = new UserCouponDO();
                userCouponDO.setUserId(userId);
                userCouponDO.setCouponId(couponId);
                userCouponDO.setStatus(1);
                userCouponDO.setObtainTime(LocalDateTime.now());
                userCouponMapper.insert(userCouponDO);
            }
        }

        // Issued copies are not uses: usedCount and status change only in useCoupon, so the
        // holders' copies stay available.
        return true;
    }

    /**
     * Reconciles the coupon-tag rows with the given lists: rows for ids still listed are kept or
     * flipped in place, new ids get new rows, and every other live row is deleted at the end.
     * Example: with tag 1 available and tag 2 unavailable, availableTagIds [1, 3] and
     * unavailableTagIds null leave tag 1 as it is, insert tag 3 as available and delete tag 2.
     */
    private void handleCouponTags(Long couponId, List<Long> availableTagIds, List<Long> unavailableTagIds) {
        List<CouponTagDO> existingTags = couponTagMapper.selectList(new LambdaQueryWrapper<CouponTagDO>()
                .eq(CouponTagDO::getCouponId, couponId)
                .eq(CouponTagDO::getIsDelete, 0));
        
        // Keyed by tag id; if a coupon has two live rows for one tag, only the later one stays in
        // the map, and the earlier one is neither updated nor deleted.
        Map<Long, CouponTagDO> existingTagMap = new HashMap<>();
        for (CouponTagDO tag : existingTags) {
            existingTagMap.put(tag.getTagId(), tag);
        }

        if (availableTagIds != null) {
            for (Long tagId : availableTagIds) {
                if (existingTagMap.containsKey(tagId)) {
                    CouponTagDO existingTag = existingTagMap.get(tagId);
                    if (existingTag.getIsAvailable() != 1) {
                        existingTag.setIsAvailable(1);
                        couponTagMapper.updateById(existingTag);
                    }
                    // Removing the entry marks the row as kept, so the deletion loop at the end
                    // leaves it alone.
                    existingTagMap.remove(tagId);
                } else {
                    CouponTagDO couponTagDO = new CouponTagDO();
                    couponTagDO.setCouponId(couponId);
                    couponTagDO.setTagId(tagId);
                    couponTagDO.setIsAvailable(1);
                    couponTagMapper.insert(couponTagDO);
                }
            }
        }

        if (unavailableTagIds != null) {
            for (Long tagId : unavailableTagIds) {
                if (existingTagMap.containsKey(tagId)) {
                    CouponTagDO existingTag = existingTagMap.get(tagId);
                    if (existingTag.getIsAvailable() != 0) {
                        existingTag.setIsAvailable(0);
                        couponTagMapper.updateById(existingTag);
                    }
                    existingTagMap.remove(tagId);
                } else {
                    CouponTagDO couponTagDO = new CouponTagDO();
                    couponTagDO.setCouponId(couponId);
                    couponTagDO.setTagId(tagId);
                    couponTagDO.setIsAvailable(0);
                    couponTagMapper.insert(couponTagDO);
                }
            }
        }

        // 处理需要删除的标签
        for (CouponTagDO tagToDelete : existingTagMap.values()) {
            couponTagMapper.deleteById(tagToDelete.getId());
        }
    }

    /**
     * Decides whether the coupon's tag rules allow a product described by comma-separated tag
     * names; a null or empty tag string allows every coupon.
     */
    private boolean checkTagMatch(Long couponId, String productTags) {
        if (productTags == null || productTags.isEmpty()) {
            return true;
        }

        // Each name is trimmed and matched exactly against every tag row; names with no tag row
        // are ignored, and if none is known the coupon is allowed.
        String[] tagNames = productTags.split(",");
        List<TagDO> allTags = tagMapper.selectList(new LambdaQueryWrapper<>());
        List<Long> productTagIds = allTags.stream()
                .filter(tag -> {
                    for (String tagName : tagNames) {
                        if (tag.getTagName() != null && tag.getTagName().equals(tagName.trim())) {
                            return true;
                        }
                    }
                    return false;
                })
                .map(TagDO::getId)
                .collect(Collectors.toList());

        if (productTagIds.isEmpty()) {
            return true;
        }

        // Rows whose isAvailable is neither 0 nor 1 fall into neither list below.
        List<CouponTagDO> couponTagDOs = couponTagMapper.selectList(new LambdaQueryWrapper<CouponTagDO>()
                .eq(CouponTagDO::getCouponId, couponId));

        List<Long> availableTagIds = couponTagDOs.stream()
                .filter(tag -> tag.getIsAvailable() == 1)
                .map(CouponTagDO::getTagId)
                .collect(Collectors.toList());

        List<Long> unavailableTagIds = couponTagDOs.stream()
                .filter(tag -> tag.getIsAvailable() == 0)
                .map(CouponTagDO::getTagId)
                .collect(Collectors.toList());

        // A product tag marked unavailable rejects the coupon even if the same tag also has an
        // available row.
        for (Long tagId : productTagIds) {
            if (unavailableTagIds.contains(tagId)) {
                return false;
            }
        }

        // When an allow-list exists, every known product tag must be on it. Example: if the coupon
        // allows only tag A and the product has known tags "A,B", B is missing, so the result is
        // false; with no available rows, any tag not marked unavailable passes.
        if (!availableTagIds.isEmpty()) {
            for (Long tagId : productTagIds) {
                if (!availableTagIds.contains(tagId)) {
                    return false;
                }
            }
        }

        return true;
    }

    private List<CouponDO> listVipAutoCouponsByShop(String requiredVipLevel, Long shopId) {
        // Without a positive shopId, VIP auto coupons for the level are returned whether or not
        // they belong to a shop.
        if (shopId == null || shopId <= 0) {
            return list(buildVipAutoCouponQuery(requiredVipLevel));
        }

        // Shop-specific coupons take priority; shop-less ones are used only when the shop has none
        // for this level.
        List<CouponDO> shopCoupons = list(buildVipAutoCouponQuery(requiredVipLevel)
                .eq(CouponDO::getShopId, shopId));
        if (!shopCoupons.isEmpty()) {
            return shopCoupons;
        }

        // 店铺无专属 VIP 券时回退到无店铺归属的通用券
        return list(buildVipAutoCouponQuery(requiredVipLevel).isNull(CouponDO::getShopId));
    }

    /**
     * Matches only live, status 1, auto-matched VIP-scene coupons at exactly this level;
     * getAvailableCoupons re-sorts the results, which replaces the order set here.
     */
    private LambdaQueryWrapper<CouponDO> buildVipAutoCouponQuery(String requiredVipLevel) {
        return new LambdaQueryWrapper<CouponDO>()
                .eq(CouponDO::getIsDelete, 0)
                .eq(CouponDO::getStatus, 1)
                .eq(CouponDO::getAutoMatch, 1)
                .eq(CouponDO::getCouponScene, COUPON_SCENE_VIP_AUTO)
                .eq(CouponDO::getRequiredVipLevel, requiredVipLevel)
                .orderByDesc(CouponDO::getDiscountValue)
                .orderByAsc(CouponDO::getEndTime);
    }

    private String buildShopVipAutoCouponCode(Long shopId, String codeSuffix) {
        return String.format("VIP_AUTO_SHOP_%d_%s", shopId, codeSuffix);
    }

    private CouponVO convertToCouponVO(CouponDO couponDO) {
        CouponVO couponVO = new CouponVO();
        couponVO.setId(couponDO.getId());
        couponVO.setCouponCode(couponDO.getCouponCode());
        couponVO.setCouponName(couponDO.getCouponName());
        couponVO.setCouponType(couponDO.getCouponType());
        // Type 1 gets the discount label; any other type, not only 2, gets the full-reduction
        // label.
        couponVO.setCouponTypeName(couponDO.getCouponType() == 1 ? "折扣券" : "满减券");
        couponVO.setDiscountValue(couponDO.getDiscountValue());
        couponVO.setMinAmount(couponDO.getMinAmount());
        couponVO.setReduceAmount(couponDO.getReduceAmount());
        couponVO.setTotalCount(couponDO.getTotalCount());
        couponVO.setUsedCount(couponDO.getUsedCount());
        // remainingCount is derived rather than stored: totalCount 100 and usedCount 40 give 60.
        couponVO.setRemainingCount(couponDO.getTotalCount() - couponDO.getUsedCount());
        couponVO.setStartTime(couponDO.getStartTime());
        couponVO.setEndTime(couponDO.getEndTime());
        couponVO.setStatus(couponDO.getStatus());
        couponVO.setShopId(couponDO.getShopId());
        couponVO.setCouponScene(couponDO.getCouponScene());
        couponVO.setRequiredVipLevel(couponDO.getRequiredVipLevel());
        couponVO.setAutoMatch(couponDO.getAutoMatch());

        // One shop query per coupon; shopName stays unset for shop-less coupons or when the shop
        // row is missing.
        if (couponDO.getShopId() != null) {
            ShopDO shopDO = shopMapper.selectById(couponDO.getShopId());
            if (shopDO != null) {
                couponVO.setShopName(shopDO.getShopName());
            }
        }

        // Statuses 1, 2 and 3 get fixed labels and any other value gets a fallback label; within
        // this class only 1 and 3 are ever written.
        switch (couponDO.getStatus()) {
            case 1:
                couponVO.setStatusName("可用");
                break;
            case 2:
                couponVO.setStatusName("已过期");
                break;
            case 3:
                couponVO.setStatusName("已用完");
                break;
            default:
                couponVO.setStatusName("未知");
                break;
        }

        // Tag VOs carry only the tag id, with no name, and building them takes two more queries
        // per coupon, one for each availability flag.
        List<TagVO> availableTags = couponTagMapper.selectList(new LambdaQueryWrapper<CouponTagDO>()
                        .eq(CouponTagDO::getCouponId, couponDO.getId())
                        .eq(CouponTagDO::getIsAvailable, 1))
                .stream()
                .map(couponTag -> {
                    TagVO tagVO = new TagVO();
                    tagVO.setId(couponTag.getTagId());
                    return tagVO;
                })
                .collect(Collectors.toList());
        couponVO.setAvailableTags(availableTags);

        List<TagVO> unavailableTags = couponTagMapper.selectList(new LambdaQueryWrapper<CouponTagDO>()
                        .eq(CouponTagDO::getCouponId, couponDO.getId())
                        .eq(CouponTagDO::getIsAvailable, 0))
                .stream()
                .map(couponTag -> {
                    TagVO tagVO = new TagVO();
                    tagVO.setId(couponTag.getTagId());
                    return tagVO;
                })
                .collect(Collectors.toList());
        couponVO.setUnavailableTags(unavailableTags);

        return couponVO;
    }

    /**
     * Copy statuses 1, 2 and 3 are shown as unused, used (set by useCoupon) and expired.
     */
    private UserCouponVO convertToUserCouponVO(UserCouponDO userCouponDO, CouponDO couponDO) {
        UserCouponVO userCouponVO = buildCouponOption(userCouponDO.getId(), couponDO, COUPON_SOURCE_USER, false);
        userCouponVO.setStatus(userCouponDO.getStatus());

        switch (userCouponDO.getStatus()) {
            case 1:
                userCouponVO.setStatusName("未使用");
                break;
            case 2:
                userCouponVO.setStatusName("已使用");
                break;
            case 3:
                userCouponVO.setStatusName("已过期");
                break;
            default:
                userCouponVO.setStatusName("未知");
                break;
        }

        userCouponVO.setObtainTime(userCouponDO.getObtainTime());
        userCouponVO.setUseTime(userCouponDO.getUseTime());
        return userCouponVO;
    }

    private UserCouponVO convertToSystemVipCouponVO(CouponDO couponDO) {
        UserCouponVO userCouponVO = buildCouponOption(couponDO.getId(), couponDO, COUPON_SOURCE_SYSTEM_VIP, true);
        userCouponVO.setStatus(1);
        userCouponVO.setStatusName("系统自动匹配");
        return userCouponVO;
    }

    /**
     * Shared by both kinds of option; optionId is either the user-coupon id or the coupon id,
     * depending on sourceType. Amounts become strings, and null becomes an empty string, which
     * calculateDiscountAmount treats as absent.
     */
    private UserCouponVO buildCouponOption(Long optionId, CouponDO couponDO, String sourceType, boolean autoMatched) {
        UserCouponVO userCouponVO = new UserCouponVO();
        userCouponVO.setId(optionId);
        userCouponVO.setCouponId(couponDO.getId());
        userCouponVO.setCouponName(couponDO.getCouponName());
        userCouponVO.setCouponType(couponDO.getCouponType());
        userCouponVO.setCouponTypeName(couponDO.getCouponType() == 1 ? "折扣券" : "满减券");
        userCouponVO.setDiscountValue(couponDO.getDiscountValue() != null ? couponDO.getDiscountValue().toString() : "");
        userCouponVO.setMinAmount(couponDO.getMinAmount() != null ? couponDO.getMinAmount().toString() : "");
        userCouponVO.setReduceAmount(couponDO.getReduceAmount() != null ? couponDO.getReduceAmount().toString() : "");
        userCouponVO.setStartTime(couponDO.getStartTime());
        userCouponVO.setEndTime(couponDO.getEndTime());
        userCouponVO.setSourceType(sourceType);
        userCouponVO.setRequiredVipLevel(couponDO.getRequiredVipLevel());
        userCouponVO.setAutoMatched(autoMatched);
        return userCouponVO;
    }

    /**
     * Runs the checks in order and returns false at the first failure: live row, status 1, inside
     * the start and end window (a null bound is open), shop match, minimum amount, and finally the
     * tag rules, which need the most queries.
     */
    private boolean isCouponApplicable(CouponDO couponDO, LocalDateTime now, BigDecimal orderAmount, String productTags, Long shopId) {
        if (couponDO == null || Integer.valueOf(1).equals(couponDO.getIsDelete())) {
            return false;
        }
        if (couponDO.getStatus() == null || couponDO.getStatus() != 1) {
            return false;
        }
        if (couponDO.getStartTime() != null && now.isBefore(couponDO.getStartTime())) {
            return false;
        }
        if (couponDO.getEndTime() != null && now.isAfter(couponDO.getEndTime())) {
            return false;
        }
        if (!matchesShop(couponDO, shopId)) {
            return false;
        }
        // The minimum applies only to type 2. Example: minAmount 100 fails an order of 99.50,
        // while a discount coupon ignores minAmount.
        if (couponDO.getCouponType() == 2 && couponDO.getMinAmount() != null && couponDO.getMinAmount().compareTo(orderAmount) > 0) {
            return false;
        }
        return checkTagMatch(couponDO.getId(), productTags);
    }

    /**
     * A null on either side counts as a match, so shop-less coupons apply in every shop and a null
     * shopId matches every coupon.
     */
    private boolean matchesShop(CouponDO couponDO, Long shopId) {
        if (shopId == null || couponDO.getShopId() == null) {
            return true;
        }
        return shopId.equals(couponDO.getShopId());
    }

    /**
     * Stricter than matchesShop: a coupon with no shop passes only when shopId is also null.
     */
    private boolean isOwnedByShop(CouponDO couponDO, Long shopId) {
        return shopId == null || shopId.equals(couponDO.getShopId());
    }

    /**
     * Both autoMatch 1 and the VIP scene are needed; a VIP-scene coupon with autoMatch 0 can still
     * be issued by hand.
     */
    private boolean isVipAutoCoupon(CouponDO couponDO) {
        return couponDO != null
                && Integer.valueOf(1).equals(couponDO.getAutoMatch())
                && COUPON_SCENE_VIP_AUTO.equals(couponDO.getCouponScene());
    }

    /**
     * Returns the saving, not the price to pay. For type 1, price = order × discountValue ÷ 10,
     * rounded half-up to 2 places: 199.99 at 9.5 gives 189.9905, which rounds to 189.99, a saving
     * of 10.00. For type 2, reduceAmount is returned as it is.
     */
    private BigDecimal calculateDiscountAmount(UserCouponVO couponVO, BigDecimal orderAmount) {
        if (couponVO == null || orderAmount == null || orderAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }

        if (couponVO.getCouponType() == 1 && couponVO.getDiscountValue() != null && !couponVO.getDiscountValue().isBlank()) {
            BigDecimal discountValue = new BigDecimal(couponVO.getDiscountValue());
            BigDecimal actualAmount = orderAmount.multiply(discountValue).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
            return orderAmount.subtract(actualAmount);
        }

        if (couponVO.getCouponType() == 2 && couponVO.getReduceAmount() != null && !couponVO.getReduceAmount().isBlank()) {
            return new BigDecimal(couponVO.getReduceAmount());
        }

        return BigDecimal.ZERO;
    }

    /**
     * One VIP auto template: codeSuffix completes the shop-specific coupon code, requiredVipLevel
     * is matched exactly against user levels, and discountValue uses the ten scale.
     */
    private record VipAutoCouponTemplate(String codeSuffix, String couponName, String requiredVipLevel, BigDecimal discountValue) {
    }
}
