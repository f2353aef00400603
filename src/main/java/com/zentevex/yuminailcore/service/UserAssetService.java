package com.zentevex.yuminailcore.service;

import com.zentevex.yuminailcore.dto.AdminUserBalanceChangeDTO;
import com.zentevex.yuminailcore.dto.AdminUserVipOverrideDTO;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;
import com.zentevex.yuminailcore.vo.UserAssetVO;

import java.util.List;

/**
 * 用户资产服务接口
 */
public interface UserAssetService {

    /**
     * 获取用户资产信息
     */
    UserAssetVO getUserAsset(Long userId);

    /**
     * 查询用户余额变化明细
     */
    List<BalanceChangeDetailVO> listBalanceHistory(Long userId);

    /**
     * 管理员变化余额
     */
    UserAssetVO changeBalance(Long adminId, Long userId, AdminUserBalanceChangeDTO dto);

    /**
     * 管理员覆写VIP状态
     */
    UserAssetVO overrideVip(Long adminId, Long userId, AdminUserVipOverrideDTO dto);

    /**
     * 管理员重新计算VIP状态
     */
    UserAssetVO recalculateVip(Long adminId, Long userId);
}
