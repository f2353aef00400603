/*
 * Reads and writes nail artist profile rows and returns them as DTOs filled in from the user and
 * shop tables. Every read filters on isDelete = 0, and every returned profile passes through
 * convertToDTO. convertToDTO looks up the owning user for nickname, shopId and signature, and
 * fetches the shop name when that user has a positive shopId. getByShopId works from the user
 * side: it finds the shop's type-3 users and calls getByUserId for each, so one call costs one
 * user query plus up to three queries per user. saveOrUpdateNailArtistInfo matches records by
 * userId, not by the DTO's id.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.NailArtistInfoDTO;
import com.zentevex.yuminailcore.entity.NailArtistInfoDO;
import com.zentevex.yuminailcore.entity.ShopDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.NailArtistInfoMapper;
import com.zentevex.yuminailcore.mapper.ShopMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.NailArtistInfoService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 美甲师信息服务实现类
 */
@Service
public class NailArtistInfoServiceImpl extends ServiceImpl<NailArtistInfoMapper, NailArtistInfoDO> implements NailArtistInfoService {

    /**
     * Used by convertToDTO for profile fields and by getByShopId to find a shop's artists.
     */
    @Autowired
    private UserMapper userMapper;

    /**
     * Used only by convertToDTO to fill shopName.
     */
    @Autowired
    private ShopMapper shopMapper;

    @Override
    public NailArtistInfoDTO getByUserId(Long userId) {
        // getOne expects at most one active row per userId, and the method returns null when the
        // user has no active profile.
        LambdaQueryWrapper<NailArtistInfoDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NailArtistInfoDO::getUserId, userId);
        queryWrapper.eq(NailArtistInfoDO::getIsDelete, 0);
        
        NailArtistInfoDO nailArtistInfoDO = this.getOne(queryWrapper);
        if (nailArtistInfoDO == null) {
            return null;
        }
        
        return convertToDTO(nailArtistInfoDO);
    }

    @Override
    public List<NailArtistInfoDTO> getAllNailArtists() {
        // No status filter here, unlike getAllAvailableNailArtists, so off-duty artists are
        // included.
        LambdaQueryWrapper<NailArtistInfoDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NailArtistInfoDO::getIsDelete, 0);
        
        List<NailArtistInfoDO> nailArtistInfoDOList = this.list(queryWrapper);
        List<NailArtistInfoDTO> nailArtistInfoDTOList = new ArrayList<>();
        
        for (NailArtistInfoDO nailArtistInfoDO : nailArtistInfoDOList) {
            nailArtistInfoDTOList.add(convertToDTO(nailArtistInfoDO));
        }
        
        return nailArtistInfoDTOList;
    }

    @Override
    public List<NailArtistInfoDTO> getByShopId(Long shopId) {
        // 首先获取该店铺下的所有美甲师用户ID
        LambdaQueryWrapper<UserDO> userQueryWrapper = new LambdaQueryWrapper<>();
        // The shop link is stored on the user row, not on the profile, so the shop's artists are
        // found through the user table.
        userQueryWrapper.eq(UserDO::getShopId, shopId);
        userQueryWrapper.eq(UserDO::getType, 3); // 3表示美甲师用户
        userQueryWrapper.eq(UserDO::getIsDelete, 0);
        
        List<UserDO> userDOList = userMapper.selectList(userQueryWrapper);
        List<NailArtistInfoDTO> nailArtistInfoDTOList = new ArrayList<>();
        
        // 根据用户ID获取美甲师信息
        for (UserDO userDO : userDOList) {
            // Type-3 users with no active profile give null and are skipped, so the result can be
            // shorter than the user list.
            NailArtistInfoDTO nailArtistInfoDTO = getByUserId(userDO.getId());
            if (nailArtistInfoDTO != null) {
                nailArtistInfoDTOList.add(nailArtistInfoDTO);
            }
        }
        
        return nailArtistInfoDTOList;
    }

    @Override
    public NailArtistInfoDTO saveOrUpdateNailArtistInfo(NailArtistInfoDTO nailArtistInfoDTO) {
        NailArtistInfoDO nailArtistInfoDO = new NailArtistInfoDO();
        // Copies every matching property, including any id and isDelete the caller sent.
        BeanUtils.copyProperties(nailArtistInfoDTO, nailArtistInfoDO);
        
        // 查询是否已存在
        LambdaQueryWrapper<NailArtistInfoDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(NailArtistInfoDO::getUserId, nailArtistInfoDTO.getUserId());
        queryWrapper.eq(NailArtistInfoDO::getIsDelete, 0);
        // Matches on userId among active rows, so a second save for the same user updates that
        // profile instead of adding a row.
        NailArtistInfoDO existing = this.getOne(queryWrapper);
        
        // Example: user 7 has an active profile with id 12, so the new object takes id 12 and
        // saveOrUpdate updates row 12. With no match, the id copied from the DTO is kept and
        // saveOrUpdate decides between insert and update from it.
        if (existing != null) {
            // 更新
            nailArtistInfoDO.setId(existing.getId());
        }
        
        this.saveOrUpdate(nailArtistInfoDO);
        
        // Converts the object just written, so values the database fills in itself are not
        // re-read; the user and shop fields come from fresh lookups.
        return convertToDTO(nailArtistInfoDO);
    }

    /**
     * 将DO转换为DTO
     * @param nailArtistInfoDO 美甲师信息DO
     * @return 美甲师信息DTO
     */
    private NailArtistInfoDTO convertToDTO(NailArtistInfoDO nailArtistInfoDO) {
        NailArtistInfoDTO nailArtistInfoDTO = new NailArtistInfoDTO();
        // The property copy runs first, and the user lookup below then overwrites nickname, shopId
        // and signature, so the user row's values win over same-named profile values.
        BeanUtils.copyProperties(nailArtistInfoDO, nailArtistInfoDTO);
        
        // 获取用户信息
        UserDO userDO = userMapper.selectById(nailArtistInfoDO.getUserId());
        // A missing user leaves those fields as copied and skips the shop lookup.
        if (userDO != null) {
            nailArtistInfoDTO.setNickname(userDO.getNickname());
            nailArtistInfoDTO.setShopId(userDO.getShopId());
            nailArtistInfoDTO.setSignature(userDO.getSignature());
            
            // 获取店铺信息
            if (userDO.getShopId() != null && userDO.getShopId() > 0) {
                ShopDO shopDO = shopMapper.selectById(userDO.getShopId());
                if (shopDO != null) {
                    nailArtistInfoDTO.setShopName(shopDO.getShopName());
                }
            }
        }
        
        return nailArtistInfoDTO;
    }

    @Override
    public List<NailArtistInfoDTO> getAllAvailableNailArtists() {
        // 查询所有在岗状态的美甲师（status = 1）
        LambdaQueryWrapper<NailArtistInfoDO> queryWrapper = new LambdaQueryWrapper<>();
        // Same as getAllNailArtists, but only rows with status 1 are kept.
        queryWrapper.eq(NailArtistInfoDO::getStatus, 1); // 1表示在岗状态
        queryWrapper.eq(NailArtistInfoDO::getIsDelete, 0);
        
        List<NailArtistInfoDO> nailArtistInfoDOList = this.list(queryWrapper);
        List<NailArtistInfoDTO> nailArtistInfoDTOList = new ArrayList<>();
        
        // 转换为DTO
        for (NailArtistInfoDO nailArtistInfoDO : nailArtistInfoDOList) {
            nailArtistInfoDTOList.add(convertToDTO(nailArtistInfoDO));
        }
        
        return nailArtistInfoDTOList;
    }
}
