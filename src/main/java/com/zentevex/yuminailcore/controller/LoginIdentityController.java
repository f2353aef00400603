/*
 * Exposes login identity records over REST under both /login-identity and /api/login-identity.
 * Each handler hands its path variables or JSON body to one LoginIdentityService call and wraps
 * the return value in Result.success. Nothing is checked or changed here, and no endpoint carries
 * a @RequirePermission annotation.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.LoginIdentityDTO;
import com.zentevex.yuminailcore.service.LoginIdentityService;
import com.zentevex.yuminailcore.vo.LoginIdentityVO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录身份表控制器
 */
@RestController
@RequestMapping({"/login-identity", "/api/login-identity"})
@RequiredArgsConstructor
public class LoginIdentityController {

    // Injected through the Lombok-generated constructor because the field is final; this service
    // is the only collaborator and holds all of the logic.
    private final LoginIdentityService loginIdentityService;

    /**
     * 创建登录身份
     */
    @PostMapping("/create")
    public Result<Long> createLoginIdentity(@RequestBody LoginIdentityDTO loginIdentityDTO) {
        Long id = loginIdentityService.createLoginIdentity(loginIdentityDTO);
        // The new record's id is whatever the service returns; it is wrapped without any null
        // check.
        return Result.success(id);
    }

    /**
     * 更新登录身份
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateLoginIdentity(@PathVariable Long id, @RequestBody LoginIdentityDTO loginIdentityDTO) {
        boolean success = loginIdentityService.updateLoginIdentity(id, loginIdentityDTO);
        // A false from the service still produces a success Result whose data is false, so callers
        // must read the payload, not only the status.
        return Result.success(success);
    }

    /**
     * 删除登录身份
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteLoginIdentity(@PathVariable Long id) {
        boolean success = loginIdentityService.deleteLoginIdentity(id);
        // As with update, a failed delete is reported as a success Result carrying false.
        return Result.success(success);
    }

    /**
     * 根据ID获取登录身份详情
     */
    @GetMapping("/get/{id}")
    public Result<LoginIdentityVO> getLoginIdentityById(@PathVariable Long id) {
        LoginIdentityVO loginIdentityVO = loginIdentityService.getLoginIdentityById(id);
        // Whatever the service returns is wrapped unchanged; this method adds no not-found
        // handling of its own.
        return Result.success(loginIdentityVO);
    }

    /**
     * 查询所有登录身份
     */
    @GetMapping("/list/all")
    public Result<List<LoginIdentityVO>> listAllLoginIdentities() {
        List<LoginIdentityVO> loginIdentityVOs = loginIdentityService.listAllLoginIdentities();
        return Result.success(loginIdentityVOs);
    }

    /**
     * 根据用户ID查询登录身份
     */
    @GetMapping("/list/user/{userId}")
    public Result<List<LoginIdentityVO>> listLoginIdentitiesByUserId(@PathVariable Long userId) {
        List<LoginIdentityVO> loginIdentityVOs = loginIdentityService.listLoginIdentitiesByUserId(userId);
        return Result.success(loginIdentityVOs);
    }

    /**
     * 根据登录方式查询登录身份
     */
    @GetMapping("/list/loginMethod/{loginMethod}")
    public Result<List<LoginIdentityVO>> listLoginIdentitiesByLoginMethod(@PathVariable String loginMethod) {
        // loginMethod is passed on as the raw path segment string, with no validation or
        // normalization here.
        List<LoginIdentityVO> loginIdentityVOs = loginIdentityService.listLoginIdentitiesByLoginMethod(loginMethod);
        return Result.success(loginIdentityVOs);
    }
}
