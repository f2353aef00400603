/*
 * Declares the balance service contract, taking BalanceDTO for writes and returning BalanceVO for
 * reads, and inheriting MyBatis-Plus IService CRUD over BalanceDO.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.BalanceDTO;
import com.zentevex.yuminailcore.entity.BalanceDO;
import com.zentevex.yuminailcore.vo.BalanceVO;

import java.util.List;

public interface BalanceService extends IService<BalanceDO> {

    Long createBalance(BalanceDTO dto);

    boolean updateBalance(Long id, BalanceDTO dto);

    boolean deleteBalance(Long id);

    BalanceVO getBalanceById(Long id);

    List<BalanceVO> listAllBalances();

    /**
     * Returns one BalanceVO for a user ID, not a list.
     */
    BalanceVO getBalanceByUserId(Long userId);
}
