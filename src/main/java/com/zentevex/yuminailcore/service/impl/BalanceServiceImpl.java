/*
 * Maintains balance records holding a user's amount, cumulative recharge amount and last recharge
 * time. Create and update copy the DTO into a BalanceDO and stamp lastUpdateTime from the server
 * clock. The lookups load stored rows by id, by user or in bulk, and convert them through
 * convertToVO into BalanceVO.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.BalanceDTO;
import com.zentevex.yuminailcore.entity.BalanceDO;
import com.zentevex.yuminailcore.mapper.BalanceMapper;
import com.zentevex.yuminailcore.service.BalanceService;
import com.zentevex.yuminailcore.vo.BalanceVO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class BalanceServiceImpl extends ServiceImpl<BalanceMapper, BalanceDO> implements BalanceService {
    
    private final BalanceMapper balanceMapper;
    
    /**
     * lastUpdateTime always comes from LocalDateTime.now() and never from the DTO. The generated
     * id is read back from the entity after the insert.
     */
    @Override
    public Long createBalance(BalanceDTO balanceDTO) {
        BalanceDO balanceDO = new BalanceDO();
        balanceDO.setUserId(balanceDTO.getUserId());
        balanceDO.setAmount(balanceDTO.getAmount());
        balanceDO.setTotalRechargeAmount(balanceDTO.getTotalRechargeAmount());
        balanceDO.setLastRechargeTime(balanceDTO.getLastRechargeTime());
        balanceDO.setLastUpdateTime(LocalDateTime.now());
        
        balanceMapper.insert(balanceDO);
        return balanceDO.getId();
    }
    
    /**
     * Returns false for an unknown id before any write. Otherwise it overwrites the four DTO
     * fields and refreshes lastUpdateTime, so every successful update moves that timestamp even
     * when no value changed.
     */
    @Override
    public boolean updateBalance(Long id, BalanceDTO balanceDTO) {
        BalanceDO balanceDO = balanceMapper.selectById(id);
        if (balanceDO == null) {
            return false;
        }
        
        balanceDO.setUserId(balanceDTO.getUserId());
        balanceDO.setAmount(balanceDTO.getAmount());
        balanceDO.setTotalRechargeAmount(balanceDTO.getTotalRechargeAmount());
        balanceDO.setLastRechargeTime(balanceDTO.getLastRechargeTime());
        balanceDO.setLastUpdateTime(LocalDateTime.now());
        
        return balanceMapper.updateById(balanceDO) > 0;
    }
    
    @Override
    public boolean deleteBalance(Long id) {
        return balanceMapper.deleteById(id) > 0;
    }
    
    @Override
    public BalanceVO getBalanceById(Long id) {
        BalanceDO balanceDO = balanceMapper.selectById(id);
        if (balanceDO == null) {
            return null;
        }
        
        return convertToVO(balanceDO);
    }
    
    @Override
    public List<BalanceVO> listAllBalances() {
        List<BalanceDO> balanceDOs = balanceMapper.selectList(null);
        return balanceDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }
    
    /**
     * selectOne expects at most one balance row per user id, and MyBatis-Plus raises an error if
     * several match instead of picking one. No match gives null.
     */
    @Override
    public BalanceVO getBalanceByUserId(Long userId) {
        BalanceDO balanceDO = balanceMapper.selectOne(Wrappers.lambdaQuery(BalanceDO.class).eq(BalanceDO::getUserId, userId));
        if (balanceDO == null) {
            return null;
        }
        
        return convertToVO(balanceDO);
    }
    
    /**
     * createTime is copied from the entity even though neither write method here sets it.
     */
    private BalanceVO convertToVO(BalanceDO balanceDO) {
        BalanceVO balanceVO = new BalanceVO();
        balanceVO.setId(balanceDO.getId());
        balanceVO.setUserId(balanceDO.getUserId());
        balanceVO.setAmount(balanceDO.getAmount());
        balanceVO.setTotalRechargeAmount(balanceDO.getTotalRechargeAmount());
        balanceVO.setLastRechargeTime(balanceDO.getLastRechargeTime());
        balanceVO.setCreateTime(balanceDO.getCreateTime());
        balanceVO.setLastUpdateTime(balanceDO.getLastUpdateTime());
        return balanceVO;
    }
}
