/*
 * Creates, updates, deletes and queries login-identity records through the injected mapper,
 * mapping DTOs to entities on write and entities to VOs on read. Delete removes the row outright
 * through deleteById, and no query filters on a deletion flag, so listing everything returns every
 * row in the table. Update and get look the row up first and report a missing id as false or null
 * instead of throwing.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.LoginIdentityDTO;
import com.zentevex.yuminailcore.entity.LoginIdentityDO;
import com.zentevex.yuminailcore.mapper.LoginIdentityMapper;
import com.zentevex.yuminailcore.service.LoginIdentityService;
import com.zentevex.yuminailcore.vo.LoginIdentityVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LoginIdentityServiceImpl extends ServiceImpl<LoginIdentityMapper, LoginIdentityDO> implements LoginIdentityService {

    private final LoginIdentityMapper loginIdentityMapper;

    @Override
    public Long createLoginIdentity(LoginIdentityDTO loginIdentityDTO) {
        LoginIdentityDO loginIdentityDO = new LoginIdentityDO();
        loginIdentityDO.setUserId(loginIdentityDTO.getUserId());
        loginIdentityDO.setLoginMethod(loginIdentityDTO.getLoginMethod());
        loginIdentityDO.setInputValue(loginIdentityDTO.getInputValue());
        loginIdentityDO.setInputTime(loginIdentityDTO.getInputTime());
        // status is copied from the DTO as given; nothing here supplies a default when it is null.
        loginIdentityDO.setStatus(loginIdentityDTO.getStatus());
        loginIdentityMapper.insert(loginIdentityDO);
        // The generated key is read back from the entity after insert, since insert itself returns
        // only the affected row count.
        return loginIdentityDO.getId();
    }

    /**
     * Returns false for an unknown id before any write; otherwise replaces userId, loginMethod,
     * inputValue, inputTime and status from the DTO, and reports true only if updateById touched
     * at least one row.
     */
    @Override
    public boolean updateLoginIdentity(Long id, LoginIdentityDTO loginIdentityDTO) {
        LoginIdentityDO loginIdentityDO = loginIdentityMapper.selectById(id);
        if (loginIdentityDO == null) {
            return false;
        }
        loginIdentityDO.setUserId(loginIdentityDTO.getUserId());
        loginIdentityDO.setLoginMethod(loginIdentityDTO.getLoginMethod());
        loginIdentityDO.setInputValue(loginIdentityDTO.getInputValue());
        loginIdentityDO.setInputTime(loginIdentityDTO.getInputTime());
        loginIdentityDO.setStatus(loginIdentityDTO.getStatus());
        return loginIdentityMapper.updateById(loginIdentityDO) > 0;
    }

    @Override
    public boolean deleteLoginIdentity(Long id) {
        // Hard delete: the row is removed, and false means zero rows were affected, which happens
        // when no row has this id.
        return loginIdentityMapper.deleteById(id) > 0;
    }

    @Override
    public LoginIdentityVO getLoginIdentityById(Long id) {
        LoginIdentityDO loginIdentityDO = loginIdentityMapper.selectById(id);
        if (loginIdentityDO == null) {
            return null;
        }
        return convertToVO(loginIdentityDO);
    }

    @Override
    public List<LoginIdentityVO> listAllLoginIdentities() {
        // A null wrapper means no conditions, so every stored identity is loaded and converted in
        // one list held in memory.
        List<LoginIdentityDO> loginIdentityDOs = loginIdentityMapper.selectList(null);
        return loginIdentityDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<LoginIdentityVO> listLoginIdentitiesByUserId(Long userId) {
        // Every row whose userId equals the argument is returned, as a possibly empty list.
        List<LoginIdentityDO> loginIdentityDOs = loginIdentityMapper.selectList(
                Wrappers.<LoginIdentityDO>lambdaQuery().eq(LoginIdentityDO::getUserId, userId));
        return loginIdentityDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<LoginIdentityVO> listLoginIdentitiesByLoginMethod(String loginMethod) {
        // Same pattern keyed on loginMethod, using exact string equality.
        List<LoginIdentityDO> loginIdentityDOs = loginIdentityMapper.selectList(
                Wrappers.<LoginIdentityDO>lambdaQuery().eq(LoginIdentityDO::getLoginMethod, loginMethod));
        return loginIdentityDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * Fields map one to one without transformation; the VO gets updateTime, but no creation time
     * is copied.
     */
    private LoginIdentityVO convertToVO(LoginIdentityDO loginIdentityDO) {
        LoginIdentityVO loginIdentityVO = new LoginIdentityVO();
        loginIdentityVO.setId(loginIdentityDO.getId());
        loginIdentityVO.setUserId(loginIdentityDO.getUserId());
        loginIdentityVO.setLoginMethod(loginIdentityDO.getLoginMethod());
        loginIdentityVO.setInputValue(loginIdentityDO.getInputValue());
        loginIdentityVO.setInputTime(loginIdentityDO.getInputTime());
        loginIdentityVO.setUpdateTime(loginIdentityDO.getUpdateTime());
        loginIdentityVO.setStatus(loginIdentityDO.getStatus());
        return loginIdentityVO;
    }
}
