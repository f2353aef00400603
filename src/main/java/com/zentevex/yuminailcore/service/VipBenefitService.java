/*
 * Declares the VIP benefit service contract: VipBenefitDTO in, VipBenefitVO out, IService CRUD
 * over VipBenefitDO, and listing by required VIP level.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.VipBenefitDTO;
import com.zentevex.yuminailcore.entity.VipBenefitDO;
import com.zentevex.yuminailcore.vo.VipBenefitVO;

import java.util.List;

public interface VipBenefitService extends IService<VipBenefitDO> {

    Long createVipBenefit(VipBenefitDTO dto);

    boolean updateVipBenefit(Long id, VipBenefitDTO dto);

    boolean deleteVipBenefit(Long id);

    VipBenefitVO getVipBenefitById(Long id);

    List<VipBenefitVO> listAllVipBenefits();

    /**
     * The required VIP level is passed as a String, not a number.
     */
    List<VipBenefitVO> listVipBenefitsByRequiredVipLevel(String requiredVipLevel);
}
