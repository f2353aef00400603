/*
 * Declares the VIP info service contract: VipInfoDTO in, VipInfoVO out, IService CRUD over
 * VipInfoDO, and listing by VIP level.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.VipInfoDTO;
import com.zentevex.yuminailcore.entity.VipInfoDO;
import com.zentevex.yuminailcore.vo.VipInfoVO;

import java.util.List;

public interface VipInfoService extends IService<VipInfoDO> {

    Long createVipInfo(VipInfoDTO dto);

    boolean updateVipInfo(Long id, VipInfoDTO dto);

    boolean deleteVipInfo(Long id);

    VipInfoVO getVipInfoById(Long id);

    List<VipInfoVO> listAllVipInfos();

    /**
     * Takes the VIP level as a String and returns every match as a list.
     */
    List<VipInfoVO> listVipInfosByVipLevel(String vipLevel);
}
