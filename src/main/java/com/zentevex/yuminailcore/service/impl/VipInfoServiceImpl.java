/*
 * Creates, reads, updates, deletes and lists per-user VIP membership records, moving seven
 * writable fields between the request DTO, the stored entity and the view. Create and update copy
 * the same fields in the same order. Every read goes through convertToVO, which also adds the id
 * and both timestamps. A missing id gives null or false rather than an exception.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.VipInfoDTO;
import com.zentevex.yuminailcore.entity.VipInfoDO;
import com.zentevex.yuminailcore.mapper.VipInfoMapper;
import com.zentevex.yuminailcore.service.VipInfoService;
import com.zentevex.yuminailcore.vo.VipInfoVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VipInfoServiceImpl extends ServiceImpl<VipInfoMapper, VipInfoDO> implements VipInfoService {
    /**
     * The only data access path; the Lombok required-args constructor fills it because the field
     * is final.
     */
    private final VipInfoMapper vipInfoMapper;

    @Override
    public Long createVipInfo(VipInfoDTO vipInfoDTO) {
        VipInfoDO vipInfoDO = new VipInfoDO();
        vipInfoDO.setUserId(vipInfoDTO.getUserId());
        vipInfoDO.setVipLevel(vipInfoDTO.getVipLevel());
        vipInfoDO.setStartTime(vipInfoDTO.getStartTime());
        vipInfoDO.setExpireTime(vipInfoDTO.getExpireTime());
        vipInfoDO.setActivationMethod(vipInfoDTO.getActivationMethod());
        vipInfoDO.setBenefitId(vipInfoDTO.getBenefitId());
        vipInfoDO.setManualOverride(vipInfoDTO.getManualOverride());
        vipInfoMapper.insert(vipInfoDO);
        // Returns the key that the insert placed on the entity, so the caller can address the new
        // record.
        return vipInfoDO.getId();
    }

    @Override
    public boolean updateVipInfo(Long id, VipInfoDTO vipInfoDTO) {
        // Loading first lets an unknown id return false before any write is attempted.
        VipInfoDO vipInfoDO = vipInfoMapper.selectById(id);
        if (vipInfoDO == null) {
            return false;
        }
        vipInfoDO.setUserId(vipInfoDTO.getUserId());
        vipInfoDO.setVipLevel(vipInfoDTO.getVipLevel());
        vipInfoDO.setStartTime(vipInfoDTO.getStartTime());
        vipInfoDO.setExpireTime(vipInfoDTO.getExpireTime());
        vipInfoDO.setActivationMethod(vipInfoDTO.getActivationMethod());
        vipInfoDO.setBenefitId(vipInfoDTO.getBenefitId());
        vipInfoDO.setManualOverride(vipInfoDTO.getManualOverride());
        // True only when the update touched at least one row.
        return vipInfoMapper.updateById(vipInfoDO) > 0;
    }

    @Override
    public boolean deleteVipInfo(Long id) {
        // Zero affected rows, such as for an id that was never stored, gives false.
        return vipInfoMapper.deleteById(id) > 0;
    }

    @Override
    public VipInfoVO getVipInfoById(Long id) {
        VipInfoDO vipInfoDO = vipInfoMapper.selectById(id);
        if (vipInfoDO == null) {
            return null;
        }
        return convertToVO(vipInfoDO);
    }

    @Override
    public List<VipInfoVO> listAllVipInfos() {
        // No conditions, so all membership rows are read and mapped in one pass.
        List<VipInfoDO> vipInfoDOs = vipInfoMapper.selectList(null);
        return vipInfoDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<VipInfoVO> listVipInfosByVipLevel(String vipLevel) {
        // Exact-equality filter on the level; a level with no rows yields an empty list, not null.
        List<VipInfoDO> vipInfoDOs = vipInfoMapper.selectList(
            Wrappers.lambdaQuery(VipInfoDO.class).eq(VipInfoDO::getVipLevel, vipLevel)
        );
        return vipInfoDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * Unlike the benefit view, this view carries every entity field, including benefit id and
     * manual override.
     */
    private VipInfoVO convertToVO(VipInfoDO vipInfoDO) {
        VipInfoVO vipInfoVO = new VipInfoVO();
        vipInfoVO.setId(vipInfoDO.getId());
        vipInfoVO.setUserId(vipInfoDO.getUserId());
        vipInfoVO.setVipLevel(vipInfoDO.getVipLevel());
        vipInfoVO.setStartTime(vipInfoDO.getStartTime());
        vipInfoVO.setExpireTime(vipInfoDO.getExpireTime());
        vipInfoVO.setActivationMethod(vipInfoDO.getActivationMethod());
        vipInfoVO.setBenefitId(vipInfoDO.getBenefitId());
        vipInfoVO.setManualOverride(vipInfoDO.getManualOverride());
        vipInfoVO.setCreateTime(vipInfoDO.getCreateTime());
        vipInfoVO.setUpdateTime(vipInfoDO.getUpdateTime());
        return vipInfoVO;
    }
}
