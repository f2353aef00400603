/*
 * Records and looks up balance change entries. Each row holds one change to a user's balance, with
 * its before, current and after amounts, the scene, related order references, operator and time.
 * Writes copy a BalanceChangeDetailDTO field by field into a BalanceChangeDetailDO and go through
 * the mapper. Reads load entities and pass each one through convertToVO, so callers only ever get
 * BalanceChangeDetailVO objects. The service keeps no state between calls beyond the mapper, and
 * stores whatever amounts the DTO carries.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.BalanceChangeDetailDTO;
import com.zentevex.yuminailcore.entity.BalanceChangeDetailDO;
import com.zentevex.yuminailcore.mapper.BalanceChangeDetailMapper;
import com.zentevex.yuminailcore.service.BalanceChangeDetailService;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * Extends MyBatis-Plus ServiceImpl, so the inherited generic save, list and remove helpers are
 * available on this bean too, beside the explicit methods below.
 */
@Service
@RequiredArgsConstructor
public class BalanceChangeDetailServiceImpl extends ServiceImpl<BalanceChangeDetailMapper, BalanceChangeDetailDO> implements BalanceChangeDetailService {
    
    /**
     * Injected through the Lombok-generated constructor because the field is final, and every
     * explicit method below goes through it.
     */
    private final BalanceChangeDetailMapper balanceChangeDetailMapper;
    
    /**
     * Builds a new entity from every DTO field except id, inserts it, and returns the id that
     * MyBatis-Plus writes back into the entity during the insert. Reading getId before the insert
     * would give null.
     */
    @Override
    public Long createBalanceChangeDetail(BalanceChangeDetailDTO balanceChangeDetailDTO) {
        BalanceChangeDetailDO balanceChangeDetailDO = new BalanceChangeDetailDO();
        balanceChangeDetailDO.setUserId(balanceChangeDetailDTO.getUserId());
        balanceChangeDetailDO.setAmount(balanceChangeDetailDTO.getAmount());
        balanceChangeDetailDO.setType(balanceChangeDetailDTO.getType());
        balanceChangeDetailDO.setCurrentBalance(balanceChangeDetailDTO.getCurrentBalance());
        balanceChangeDetailDO.setBeforeBalance(balanceChangeDetailDTO.getBeforeBalance());
        balanceChangeDetailDO.setAfterBalance(balanceChangeDetailDTO.getAfterBalance());
        balanceChangeDetailDO.setChangeScene(balanceChangeDetailDTO.getChangeScene());
        balanceChangeDetailDO.setRelatedOrderId(balanceChangeDetailDTO.getRelatedOrderId());
        balanceChangeDetailDO.setRelatedOrderNo(balanceChangeDetailDTO.getRelatedOrderNo());
        balanceChangeDetailDO.setExternalOrderNo(balanceChangeDetailDTO.getExternalOrderNo());
        balanceChangeDetailDO.setOperatorId(balanceChangeDetailDTO.getOperatorId());
        balanceChangeDetailDO.setRemark(balanceChangeDetailDTO.getRemark());
        balanceChangeDetailDO.setChangeTime(balanceChangeDetailDTO.getChangeTime());
        
        balanceChangeDetailMapper.insert(balanceChangeDetailDO);
        return balanceChangeDetailDO.getId();
    }
    
    /**
     * Loads the row first so that an unknown id returns false without issuing an update. The
     * loaded entity then takes all thirteen DTO fields, and the result is true only when
     * updateById reports at least one affected row.
     */
    @Override
    public boolean updateBalanceChangeDetail(Long id, BalanceChangeDetailDTO balanceChangeDetailDTO) {
        BalanceChangeDetailDO balanceChangeDetailDO = balanceChangeDetailMapper.selectById(id);
        if (balanceChangeDetailDO == null) {
            return false;
        }
        
        balanceChangeDetailDO.setUserId(balanceChangeDetailDTO.getUserId());
        balanceChangeDetailDO.setAmount(balanceChangeDetailDTO.getAmount());
        balanceChangeDetailDO.setType(balanceChangeDetailDTO.getType());
        balanceChangeDetailDO.setCurrentBalance(balanceChangeDetailDTO.getCurrentBalance());
        balanceChangeDetailDO.setBeforeBalance(balanceChangeDetailDTO.getBeforeBalance());
        balanceChangeDetailDO.setAfterBalance(balanceChangeDetailDTO.getAfterBalance());
        balanceChangeDetailDO.setChangeScene(balanceChangeDetailDTO.getChangeScene());
        balanceChangeDetailDO.setRelatedOrderId(balanceChangeDetailDTO.getRelatedOrderId());
        balanceChangeDetailDO.setRelatedOrderNo(balanceChangeDetailDTO.getRelatedOrderNo());
        balanceChangeDetailDO.setExternalOrderNo(balanceChangeDetailDTO.getExternalOrderNo());
        balanceChangeDetailDO.setOperatorId(balanceChangeDetailDTO.getOperatorId());
        balanceChangeDetailDO.setRemark(balanceChangeDetailDTO.getRemark());
        balanceChangeDetailDO.setChangeTime(balanceChangeDetailDTO.getChangeTime());
        
        return balanceChangeDetailMapper.updateById(balanceChangeDetailDO) > 0;
    }
    
    /**
     * Turns the affected-row count into a boolean, so deleting an id that has no row returns false
     * rather than throwing.
     */
    @Override
    public boolean deleteBalanceChangeDetail(Long id) {
        return balanceChangeDetailMapper.deleteById(id) > 0;
    }
    
    /**
     * Returns null, not an empty VO, when no row has the id, so callers must check for null.
     */
    @Override
    public BalanceChangeDetailVO getBalanceChangeDetailById(Long id) {
        BalanceChangeDetailDO balanceChangeDetailDO = balanceChangeDetailMapper.selectById(id);
        if (balanceChangeDetailDO == null) {
            return null;
        }
        
        return convertToVO(balanceChangeDetailDO);
    }
    
    @Override
    public List<BalanceChangeDetailVO> listAllBalanceChangeDetails() {
        // A null wrapper adds no conditions, so this reads the whole table into one list. An empty
        // table yields an empty list.
        List<BalanceChangeDetailDO> balanceChangeDetailDOs = balanceChangeDetailMapper.selectList(null);
        return balanceChangeDetailDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    @Override
    public List<BalanceChangeDetailVO> listBalanceChangeDetailsByUserId(Long userId) {
        // Matches rows whose user id equals the argument, with no ordering applied. A user with no
        // entries gets an empty list.
        List<BalanceChangeDetailDO> balanceChangeDetailDOs = balanceChangeDetailMapper.selectList(
                Wrappers.lambdaQuery(BalanceChangeDetailDO.class).eq(BalanceChangeDetailDO::getUserId, userId));
        return balanceChangeDetailDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    /**
     * Copies the id plus the same thirteen fields the two write methods set. A field added to the
     * entity has to be added here and in both writes before callers can see it.
     */
    private BalanceChangeDetailVO convertToVO(BalanceChangeDetailDO balanceChangeDetailDO) {
        BalanceChangeDetailVO balanceChangeDetailVO = new BalanceChangeDetailVO();
        balanceChangeDetailVO.setId(balanceChangeDetailDO.getId());
        balanceChangeDetailVO.setUserId(balanceChangeDetailDO.getUserId());
        balanceChangeDetailVO.setAmount(balanceChangeDetailDO.getAmount());
        balanceChangeDetailVO.setType(balanceChangeDetailDO.getType());
        balanceChangeDetailVO.setCurrentBalance(balanceChangeDetailDO.getCurrentBalance());
        balanceChangeDetailVO.setBeforeBalance(balanceChangeDetailDO.getBeforeBalance());
        balanceChangeDetailVO.setAfterBalance(balanceChangeDetailDO.getAfterBalance());
        balanceChangeDetailVO.setChangeScene(balanceChangeDetailDO.getChangeScene());
        balanceChangeDetailVO.setRelatedOrderId(balanceChangeDetailDO.getRelatedOrderId());
        balanceChangeDetailVO.setRelatedOrderNo(balanceChangeDetailDO.getRelatedOrderNo());
        balanceChangeDetailVO.setExternalOrderNo(balanceChangeDetailDO.getExternalOrderNo());
        balanceChangeDetailVO.setOperatorId(balanceChangeDetailDO.getOperatorId());
        balanceChangeDetailVO.setRemark(balanceChangeDetailDO.getRemark());
        balanceChangeDetailVO.setChangeTime(balanceChangeDetailDO.getChangeTime());
        return balanceChangeDetailVO;
    }
}
