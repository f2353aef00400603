/*
 * Manages a user's balance and VIP level using the balance summary, balance change detail, VIP
 * info, VIP benefit rule, user and order tables. Each public method loads a non-deleted user, and
 * ensureBalance locks or creates the single balance summary row for that user. changeBalance
 * updates the summary, writes one detail row and, on a recharge, re-runs VIP matching. overrideVip
 * pins a level by hand, and recalculateVip clears that pin and derives the level from total
 * recharge again. The chosen level is copied onto the user row, and results are returned through
 * toAssetVO.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.zentevex.yuminailcore.dto.AdminUserBalanceChangeDTO;
import com.zentevex.yuminailcore.dto.AdminUserVipOverrideDTO;
import com.zentevex.yuminailcore.entity.BalanceChangeDetailDO;
import com.zentevex.yuminailcore.entity.BalanceDO;
import com.zentevex.yuminailcore.entity.OrderDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.entity.VipBenefitDO;
import com.zentevex.yuminailcore.entity.VipInfoDO;
import com.zentevex.yuminailcore.mapper.BalanceChangeDetailMapper;
import com.zentevex.yuminailcore.mapper.BalanceMapper;
import com.zentevex.yuminailcore.mapper.OrderMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.mapper.VipBenefitMapper;
import com.zentevex.yuminailcore.mapper.VipInfoMapper;
import com.zentevex.yuminailcore.service.UserAssetService;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;
import com.zentevex.yuminailcore.vo.UserAssetVO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@RequiredArgsConstructor
public class UserAssetServiceImpl implements UserAssetService {

    /**
     * Level name for users without a VIP rule. It is the fallback whenever a level is blank or no
     * rule matches, and a user at this level gets vipId 0.
     */
    private static final String VIP_LEVEL_NORMAL = "普通";

    /**
     * Accepted values of changeScene. RECHARGE, MANUAL_ADD and ORDER_REFUND add the amount, while
     * MANUAL_DEDUCT and ORDER_CONSUME subtract it. Only RECHARGE raises the total recharge and
     * triggers a VIP recalculation.
     */
    private static final String SCENE_RECHARGE = "RECHARGE";
    private static final String SCENE_MANUAL_ADD = "MANUAL_ADD";
    private static final String SCENE_MANUAL_DEDUCT = "MANUAL_DEDUCT";
    private static final String SCENE_ORDER_CONSUME = "ORDER_CONSUME";
    private static final String SCENE_ORDER_REFUND = "ORDER_REFUND";

    private final BalanceMapper balanceMapper;
    private final BalanceChangeDetailMapper balanceChangeDetailMapper;
    private final VipInfoMapper vipInfoMapper;
    private final VipBenefitMapper vipBenefitMapper;
    private final UserMapper userMapper;
    private final OrderMapper orderMapper;

    @Override
    public UserAssetVO getUserAsset(Long userId) {
        UserDO user = getAvailableUser(userId);
        BalanceDO balance = ensureBalance(userId);
        VipInfoDO vipInfo = getVipInfo(userId);
        VipBenefitDO benefit = vipInfo != null && vipInfo.getBenefitId() != null
                ? vipBenefitMapper.selectById(vipInfo.getBenefitId())
                : null;
        return toAssetVO(user, balance, vipInfo, benefit);
    }

    @Override
    public List<BalanceChangeDetailVO> listBalanceHistory(Long userId) {
        // Newest changes come first, and rows with the same change time are ordered by higher id
        // first so the order is stable. The nickname is read once and copied onto every row, and
        // an empty history gives an empty list.
        UserDO user = getAvailableUser(userId);
        List<BalanceChangeDetailDO> details = balanceChangeDetailMapper.selectList(
                Wrappers.<BalanceChangeDetailDO>lambdaQuery()
                        .eq(BalanceChangeDetailDO::getUserId, userId)
                        .orderByDesc(BalanceChangeDetailDO::getChangeTime)
                        .orderByDesc(BalanceChangeDetailDO::getId)
        );
        return details.stream()
                .map(detail -> toBalanceHistoryVO(detail, user.getNickname()))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public UserAssetVO changeBalance(Long operatorId, Long userId, AdminUserBalanceChangeDTO request) {
        if (request == null || request.getAmount() == null || request.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            throw new RuntimeException("变动金额必须大于 0");
        }
        if (!StringUtils.hasText(request.getChangeScene())) {
            throw new RuntimeException("变动场景不能为空");
        }

        UserDO user = getAvailableUser(userId);
        // Locks the user's balance row until the transaction ends. Two concurrent changes to the
        // same user are therefore applied one after the other, instead of both reading the same
        // beforeBalance.
        BalanceDO balance = ensureBalance(userId);
        LocalDateTime now = LocalDateTime.now();

        BigDecimal beforeBalance = defaultDecimal(balance.getAmount());
        // An unsupported scene throws here. Example: a balance of 100 with MANUAL_DEDUCT 30 gives
        // delta -30 and an after balance of 70. Deducting 150 would give -50 and is rejected
        // below, while an after balance of exactly 0 is allowed.
        BigDecimal delta = normalizeDelta(request.getAmount(), request.getChangeScene());
        BigDecimal afterBalance = beforeBalance.add(delta);
        if (afterBalance.compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("余额不足，无法执行扣减");
        }

        OrderDO relatedOrder = null;
        String relatedOrderNo = null;
        // An optional system order must exist and belong to the same user. Its order number is
        // copied onto the detail row, so the history shows it without a join.
        if (request.getRelatedOrderId() != null) {
            relatedOrder = orderMapper.selectById(request.getRelatedOrderId());
            if (relatedOrder == null) {
                throw new RuntimeException("关联系统订单不存在");
            }
            if (!userId.equals(relatedOrder.getUserId())) {
                throw new RuntimeException("所选订单不属于当前用户");
            }
            relatedOrderNo = relatedOrder.getOrderNo();
        }
        // Every deduction needs a reference, either the validated system order or a non-blank
        // external order number. Additions may have neither.
        if (isDeductScene(request.getChangeScene()) && relatedOrder == null && !StringUtils.hasText(request.getExternalOrderNo())) {
            throw new RuntimeException("扣减余额时必须关联系统订单或填写外部订单号");
        }

        // 1. 更新余额汇总表
        balance.setAmount(afterBalance);
        balance.setLastUpdateTime(now);
        // Only recharges count toward the lifetime total that drives VIP matching, while manual
        // adds and refunds change only the balance. Example: a total of 200 plus a recharge of 300
        // becomes 500.
        if (SCENE_RECHARGE.equals(request.getChangeScene())) {
            balance.setTotalRechargeAmount(defaultDecimal(balance.getTotalRechargeAmount()).add(request.getAmount()));
            balance.setLastRechargeTime(now);
        }
        balanceMapper.updateById(balance);

        // 2. 写入余额变动明细表
        BalanceChangeDetailDO detail = new BalanceChangeDetailDO();
        detail.setUserId(userId);
        // The detail stores the signed delta, so deductions appear negative. Both currentBalance
        // and afterBalance hold the new balance.
        detail.setAmount(delta);
        detail.setType(request.getChangeScene());
        detail.setCurrentBalance(afterBalance);
        detail.setBeforeBalance(beforeBalance);
        detail.setAfterBalance(afterBalance);
        detail.setChangeScene(request.getChangeScene());
        detail.setRelatedOrderId(relatedOrder != null ? relatedOrder.getId() : null);
        detail.setRelatedOrderNo(relatedOrderNo);
        // A blank external order number or remark is stored as null, and any other value is
        // trimmed first.
        detail.setExternalOrderNo(StringUtils.hasText(request.getExternalOrderNo()) ? request.getExternalOrderNo().trim() : null);
        detail.setOperatorId(operatorId);
        detail.setRemark(StringUtils.hasText(request.getRemark()) ? request.getRemark().trim() : null);
        detail.setChangeTime(now);
        balanceChangeDetailMapper.insert(detail);

        if (SCENE_RECHARGE.equals(request.getChangeScene())) {
            // Passing false keeps a manual override in place, so a recharge raises the total but
            // leaves a hand-set level untouched.
            recalculateVipInternal(user, false);
        }

        // Reads everything again so the response shows the updated balance and any new VIP level.
        return getUserAsset(userId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public UserAssetVO overrideVip(Long operatorId, Long userId, AdminUserVipOverrideDTO request) {
        if (request == null || !StringUtils.hasText(request.getVipLevel())) {
            throw new RuntimeException("VIP 等级不能为空");
        }

        UserDO user = getAvailableUser(userId);
        String targetLevel = request.getVipLevel().trim();
        // Creates a VIP info row at the normal level if the user has none, so the update below
        // always has a row to write.
        VipInfoDO vipInfo = getOrCreateVipInfo(userId);
        vipInfo.setActivationMethod("MANUAL_OVERRIDE");
        vipInfo.setManualOverride(1);
        vipInfo.setStartTime(LocalDateTime.now());

        VipBenefitDO benefit = null;
        if (!VIP_LEVEL_NORMAL.equals(targetLevel)) {
            benefit = vipBenefitMapper.selectOne(
                    Wrappers.<VipBenefitDO>lambdaQuery()
                            .eq(VipBenefitDO::getRequiredVipLevel, targetLevel)
                            .eq(VipBenefitDO::getStatus, 1)
                            .last("limit 1")
            );
            if (benefit == null) {
                throw new RuntimeException("目标 VIP 等级未配置有效规则");
            }
            vipInfo.setBenefitId(benefit.getId());
        } else {
            // The normal level carries no benefit rule.
            vipInfo.setBenefitId(null);
        }
        vipInfo.setVipLevel(targetLevel);
        vipInfoMapper.updateById(vipInfo);
        updateUserVipFields(user, vipInfo, targetLevel);

        // The user row is read again so the view shows the level just written by
        // updateUserVipFields.
        return toAssetVO(userMapper.selectById(userId), ensureBalance(userId), vipInfo, benefit);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public UserAssetVO recalculateVip(Long operatorId, Long userId) {
        UserDO user = getAvailableUser(userId);
        recalculateVipInternal(user, true);
        return getUserAsset(userId);
    }

    /**
     * clearManualOverride decides whether a pinned level may be replaced: true from
     * recalculateVip, false from recharges.
     */
    private void recalculateVipInternal(UserDO user, boolean clearManualOverride) {
        BalanceDO balance = ensureBalance(user.getId());
        List<VipBenefitDO> benefits = vipBenefitMapper.selectList(
                Wrappers.<VipBenefitDO>lambdaQuery()
                        .eq(VipBenefitDO::getStatus, 1)
                        .orderByAsc(VipBenefitDO::getLevelRank)
                        .orderByAsc(VipBenefitDO::getRechargeThreshold)
        );

        // Picks the highest-ranked active rule whose threshold the total recharge meets; equal
        // ranks fall back to the larger threshold. Example: total 500 with thresholds 0, 300 and
        // 1000 matches the 300 rule. A null threshold counts as 0, so it always passes. nullsFirst
        // ranks a null levelRank below every number, so a ranked rule wins over it.
        VipBenefitDO matchedBenefit = benefits.stream()
                .filter(benefit -> defaultDecimal(balance.getTotalRechargeAmount())
                        .compareTo(defaultDecimal(benefit.getRechargeThreshold())) >= 0)
                .max(Comparator
                        .comparing(VipBenefitDO::getLevelRank, Comparator.nullsFirst(Integer::compareTo))
                        .thenComparing(VipBenefitDO::getRechargeThreshold, Comparator.nullsLast(BigDecimal::compareTo)))
                .orElse(null);

        VipInfoDO vipInfo = getVipInfo(user.getId());
        // With a manual override in force and no request to clear it, nothing is written, not even
        // the user row.
        if (vipInfo != null && Integer.valueOf(1).equals(vipInfo.getManualOverride()) && !clearManualOverride) {
            return;
        }

        // A user with no VIP info and no matching rule gets no VIP info row; only the user's level
        // is set to normal.
        if (vipInfo == null && matchedBenefit == null) {
            updateUserVipFields(user, null, VIP_LEVEL_NORMAL);
            return;
        }

        vipInfo = vipInfo == null ? getOrCreateVipInfo(user.getId()) : vipInfo;
        vipInfo.setActivationMethod("AUTO_RECALCULATE");
        // When clearing is not requested, execution reaches here only if the override flag was not
        // 1, so the existing value is kept.
        vipInfo.setManualOverride(clearManualOverride ? 0 : vipInfo.getManualOverride());
        vipInfo.setStartTime(LocalDateTime.now());
        // If no rule matches but VIP info exists, the user drops back to the normal level with no
        // benefit.
        String targetLevel = matchedBenefit != null ? matchedBenefit.getRequiredVipLevel() : VIP_LEVEL_NORMAL;
        vipInfo.setVipLevel(targetLevel);
        vipInfo.setBenefitId(matchedBenefit != null ? matchedBenefit.getId() : null);
        vipInfoMapper.updateById(vipInfo);
        updateUserVipFields(user, vipInfo, targetLevel);
    }

    /**
     * Copies the level onto the user row, and a blank level becomes normal. vipId points at the
     * VIP info row only for a non-normal level; it is 0 otherwise or when no VIP info is passed.
     */
    private void updateUserVipFields(UserDO user, VipInfoDO vipInfo, String vipLevel) {
        user.setLevel(StringUtils.hasText(vipLevel) ? vipLevel : VIP_LEVEL_NORMAL);
        user.setVipId(VIP_LEVEL_NORMAL.equals(user.getLevel()) || vipInfo == null ? 0L : vipInfo.getId());
        user.setUpdateTime(LocalDateTime.now());
        userMapper.updateById(user);
    }

    /**
     * Turns the always-positive amount into a signed change according to the scene. Any scene
     * outside the five constants is rejected.
     */
    private BigDecimal normalizeDelta(BigDecimal amount, String changeScene) {
        if (isDeductScene(changeScene)) {
            return amount.negate();
        }
        if (SCENE_RECHARGE.equals(changeScene) || SCENE_MANUAL_ADD.equals(changeScene) || SCENE_ORDER_REFUND.equals(changeScene)) {
            return amount;
        }
        throw new RuntimeException("不支持的余额变动场景");
    }

    private boolean isDeductScene(String changeScene) {
        return SCENE_MANUAL_DEDUCT.equals(changeScene) || SCENE_ORDER_CONSUME.equals(changeScene);
    }

    /**
     * FOR UPDATE locks the found row for the rest of the caller's transaction. On an existing row,
     * null amounts are replaced with zero in memory only and reach the database when the caller
     * updates the row. A missing row is inserted with a zero balance and zero total recharge.
     */
    private BalanceDO ensureBalance(Long userId) {
        BalanceDO balance = balanceMapper.selectOne(
                Wrappers.<BalanceDO>lambdaQuery().eq(BalanceDO::getUserId, userId).last("limit 1 FOR UPDATE")
        );
        if (balance != null) {
            if (balance.getAmount() == null) {
                balance.setAmount(BigDecimal.ZERO);
            }
            if (balance.getTotalRechargeAmount() == null) {
                balance.setTotalRechargeAmount(BigDecimal.ZERO);
            }
            return balance;
        }

        balance = new BalanceDO();
        balance.setUserId(userId);
        balance.setAmount(BigDecimal.ZERO);
        balance.setTotalRechargeAmount(BigDecimal.ZERO);
        balance.setLastUpdateTime(LocalDateTime.now());
        balanceMapper.insert(balance);
        return balance;
    }

    private VipInfoDO getVipInfo(Long userId) {
        // If several rows exist for a user, limit 1 returns just one of them, and callers treat it
        // as the user's only VIP record.
        return vipInfoMapper.selectOne(
                Wrappers.<VipInfoDO>lambdaQuery().eq(VipInfoDO::getUserId, userId).last("limit 1")
        );
    }

    private VipInfoDO getOrCreateVipInfo(Long userId) {
        VipInfoDO vipInfo = getVipInfo(userId);
        if (vipInfo != null) {
            return vipInfo;
        }
        vipInfo = new VipInfoDO();
        vipInfo.setUserId(userId);
        vipInfo.setVipLevel(VIP_LEVEL_NORMAL);
        vipInfo.setManualOverride(0);
        vipInfo.setActivationMethod("INIT");
        vipInfo.setStartTime(LocalDateTime.now());
        vipInfoMapper.insert(vipInfo);
        return vipInfo;
    }

    /**
     * A missing user and a user flagged isDelete = 1 both raise the same not-found error.
     */
    private UserDO getAvailableUser(Long userId) {
        UserDO user = userMapper.selectById(userId);
        if (user == null || Integer.valueOf(1).equals(user.getIsDelete())) {
            throw new RuntimeException("用户不存在");
        }
        return user;
    }

    private BigDecimal defaultDecimal(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Null balance fields become zero. The VIP level shown comes from the user row, not the VIP
     * info row, and falls back to normal when blank. manualOverride is true only when the stored
     * flag is 1.
     */
    private UserAssetVO toAssetVO(UserDO user, BalanceDO balance, VipInfoDO vipInfo, VipBenefitDO benefit) {
        UserAssetVO vo = new UserAssetVO();
        vo.setUserId(user.getId());
        vo.setNickname(user.getNickname());
        vo.setBalance(defaultDecimal(balance != null ? balance.getAmount() : null));
        vo.setTotalRechargeAmount(defaultDecimal(balance != null ? balance.getTotalRechargeAmount() : null));
        vo.setLastRechargeTime(balance != null ? balance.getLastRechargeTime() : null);
        vo.setVipInfoId(vipInfo != null ? vipInfo.getId() : null);
        vo.setVipLevel(StringUtils.hasText(user.getLevel()) ? user.getLevel() : VIP_LEVEL_NORMAL);
        vo.setBenefitId(vipInfo != null ? vipInfo.getBenefitId() : null);
        vo.setBenefitInfo(benefit != null ? benefit.getBenefitInfo() : null);
        vo.setManualOverride(vipInfo != null && Integer.valueOf(1).equals(vipInfo.getManualOverride()));
        vo.setVipStartTime(vipInfo != null ? vipInfo.getStartTime() : null);
        vo.setVipExpireTime(vipInfo != null ? vipInfo.getExpireTime() : null);
        return vo;
    }

    /**
     * Copies the detail row field by field and adds the nickname passed in.
     */
    private BalanceChangeDetailVO toBalanceHistoryVO(BalanceChangeDetailDO detail, String nickname) {
        BalanceChangeDetailVO vo = new BalanceChangeDetailVO();
        vo.setId(detail.getId());
        vo.setUserId(detail.getUserId());
        vo.setUserNickname(nickname);
        vo.setAmount(detail.getAmount());
        vo.setType(detail.getType());
        vo.setCurrentBalance(detail.getCurrentBalance());
        vo.setBeforeBalance(detail.getBeforeBalance());
        vo.setAfterBalance(detail.getAfterBalance());
        vo.setChangeScene(detail.getChangeScene());
        vo.setRelatedOrderId(detail.getRelatedOrderId());
        vo.setRelatedOrderNo(detail.getRelatedOrderNo());
        vo.setExternalOrderNo(detail.getExternalOrderNo());
        vo.setOperatorId(detail.getOperatorId());
        vo.setRemark(detail.getRemark());
        vo.setChangeTime(detail.getChangeTime());
        return vo;
    }
}
