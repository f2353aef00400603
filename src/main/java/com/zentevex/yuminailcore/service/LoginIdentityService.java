/*
 * Declares the login identity service contract: LoginIdentityDTO in, LoginIdentityVO out,
 * inherited IService CRUD over LoginIdentityDO, and list lookups by user ID or by login method.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.LoginIdentityDTO;
import com.zentevex.yuminailcore.entity.LoginIdentityDO;
import com.zentevex.yuminailcore.vo.LoginIdentityVO;

import java.util.List;

public interface LoginIdentityService extends IService<LoginIdentityDO> {

    Long createLoginIdentity(LoginIdentityDTO dto);

    boolean updateLoginIdentity(Long id, LoginIdentityDTO dto);

    boolean deleteLoginIdentity(Long id);

    LoginIdentityVO getLoginIdentityById(Long id);

    List<LoginIdentityVO> listAllLoginIdentities();

    /**
     * Returns a list, so a user may hold several login identities.
     */
    List<LoginIdentityVO> listLoginIdentitiesByUserId(Long userId);

    List<LoginIdentityVO> listLoginIdentitiesByLoginMethod(String loginMethod);
}
