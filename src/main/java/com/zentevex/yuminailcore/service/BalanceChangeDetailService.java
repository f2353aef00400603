/*
 * Declares the service contract for balance change detail records. Writes take a
 * BalanceChangeDetailDTO and reads return BalanceChangeDetailVO, while extending MyBatis-Plus
 * IService adds its generic CRUD over BalanceChangeDetailDO.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.BalanceChangeDetailDTO;
import com.zentevex.yuminailcore.entity.BalanceChangeDetailDO;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;

import java.util.List;

public interface BalanceChangeDetailService extends IService<BalanceChangeDetailDO> {

    Long createBalanceChangeDetail(BalanceChangeDetailDTO dto);

    boolean updateBalanceChangeDetail(Long id, BalanceChangeDetailDTO dto);

    boolean deleteBalanceChangeDetail(Long id);

    BalanceChangeDetailVO getBalanceChangeDetailById(Long id);

    List<BalanceChangeDetailVO> listAllBalanceChangeDetails();

    /**
     * Returns a list, so one user can have many detail rows.
     */
    List<BalanceChangeDetailVO> listBalanceChangeDetailsByUserId(Long userId);
}
