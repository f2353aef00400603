/*
 * Creates, reads, updates, deletes and lists VIP benefit records by copying fields between the
 * incoming DTO, the stored entity and the outgoing view. Every method calls the injected mapper
 * directly, and every read passes through convertToVO, so all returned views have the same shape.
 * A missing row gives false from update and delete and null from the single lookup, never an
 * exception.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.VipBenefitDTO;
import com.zentevex.yuminailcore.entity.VipBenefitDO;
import com.zentevex.yuminailcore.mapper.VipBenefitMapper;
import com.zentevex.yuminailcore.service.VipBenefitService;
import com.zentevex.yuminailcore.vo.VipBenefitVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VipBenefitServiceImpl extends ServiceImpl<VipBenefitMapper, VipBenefitDO> implements VipBenefitService {
    /**
     * Final, so the Lombok-generated constructor injects it; all database access in this class
     * goes through it rather than the inherited ServiceImpl helpers.
     */
    private final VipBenefitMapper vipBenefitMapper;
    @Override
    public Long createVipBenefit(VipBenefitDTO vipBenefitDTO) {
        VipBenefitDO vipBenefitDO = new VipBenefitDO();
        vipBenefitDO.setBenefitInfo(vipBenefitDTO.getBenefitInfo());
        vipBenefitDO.setRequiredVipLevel(vipBenefitDTO.getRequiredVipLevel());
        vipBenefitDO.setLevelRank(vipBenefitDTO.getLevelRank());
        vipBenefitDO.setRechargeThreshold(vipBenefitDTO.getRechargeThreshold());
        vipBenefitDO.setStatus(vipBenefitDTO.getStatus());
        vipBenefitMapper.insert(vipBenefitDO);
        // The id is read from the entity after insert, so this relies on the mapper writing the
        // generated key back onto the object.
        return vipBenefitDO.getId();
    }

    @Override
    public boolean updateVipBenefit(Long id, VipBenefitDTO vipBenefitDTO) {
        // The row is loaded first so an unknown id returns false. All five fields are then
        // replaced from the DTO.
        VipBenefitDO vipBenefitDO = vipBenefitMapper.selectById(id);
        if (vipBenefitDO == null) {
            return false;
        }
        vipBenefitDO.setBenefitInfo(vipBenefitDTO.getBenefitInfo());
        vipBenefitDO.setRequiredVipLevel(vipBenefitDTO.getRequiredVipLevel());
        vipBenefitDO.setLevelRank(vipBenefitDTO.getLevelRank());
        vipBenefitDO.setRechargeThreshold(vipBenefitDTO.getRechargeThreshold());
        vipBenefitDO.setStatus(vipBenefitDTO.getStatus());
        // updateById returns the affected row count, so true means at least one row was written.
        return vipBenefitMapper.updateById(vipBenefitDO) > 0;
    }

    @Override
    public boolean deleteVipBenefit(Long id) {
        // An unknown id affects zero rows and yields false instead of throwing.
        return vipBenefitMapper.deleteById(id) > 0;
    }

    @Override
    public VipBenefitVO getVipBenefitById(Long id) {
        VipBenefitDO vipBenefitDO = vipBenefitMapper.selectById(id);
        if (vipBenefitDO == null) {
            return null;
        }
        return convertToVO(vipBenefitDO);
    }

    @Override
    public List<VipBenefitVO> listAllVipBenefits() {
        // A null wrapper adds no condition, so every row is loaded and mapped; an empty table
        // gives an empty list.
        List<VipBenefitDO> vipBenefitDOs = vipBenefitMapper.selectList(null);
        return vipBenefitDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<VipBenefitVO> listVipBenefitsByRequiredVipLevel(String requiredVipLevel) {
        // The getter reference names the column, so renaming the entity field keeps this query in
        // step; only rows whose level equals the argument exactly are returned.
        List<VipBenefitDO> vipBenefitDOs = vipBenefitMapper.selectList(
            Wrappers.lambdaQuery(VipBenefitDO.class).eq(VipBenefitDO::getRequiredVipLevel, requiredVipLevel)
        );
        return vipBenefitDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * Only id, benefit info, required level and the two timestamps are copied; level rank,
     * recharge threshold and status are not, so callers of the read methods do not receive them.
     */
    private VipBenefitVO convertToVO(VipBenefitDO vipBenefitDO) {
        VipBenefitVO vipBenefitVO = new VipBenefitVO();
        vipBenefitVO.setId(vipBenefitDO.getId());
        vipBenefitVO.setBenefitInfo(vipBenefitDO.getBenefitInfo());
        vipBenefitVO.setRequiredVipLevel(vipBenefitDO.getRequiredVipLevel());
        vipBenefitVO.setCreateTime(vipBenefitDO.getCreateTime());
        vipBenefitVO.setUpdateTime(vipBenefitDO.getUpdateTime());
        return vipBenefitVO;
    }
}
