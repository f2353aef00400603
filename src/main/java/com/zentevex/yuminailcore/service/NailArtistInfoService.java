/*
 * Declares nail artist info queries by user, by shop, for all artists and for available ones, plus
 * a combined save-or-update, using NailArtistInfoDTO for both input and output instead of a
 * separate VO, on top of IService CRUD over NailArtistInfoDO.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.NailArtistInfoDTO;
import com.zentevex.yuminailcore.entity.NailArtistInfoDO;

import java.util.List;

public interface NailArtistInfoService extends IService<NailArtistInfoDO> {

    /**
     * 根据用户ID查询美甲师详情
     */
    NailArtistInfoDTO getByUserId(Long userId);

    /**
     * 查询所有美甲师信息
     */
    List<NailArtistInfoDTO> getAllNailArtists();

    /**
     * 根据商店ID查询美甲师列表
     */
    List<NailArtistInfoDTO> getByShopId(Long shopId);

    /**
     * 创建或更新美甲师信息
     */
    NailArtistInfoDTO saveOrUpdateNailArtistInfo(NailArtistInfoDTO dto);

    /**
     * 查询所有可预约的美甲师
     */
    List<NailArtistInfoDTO> getAllAvailableNailArtists();
}
