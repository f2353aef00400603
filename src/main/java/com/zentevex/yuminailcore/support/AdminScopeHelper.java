/*
 * Enforces per-shop data scoping and role limits for back-office calls, throwing RuntimeException
 * with a message on any failure. getCurrentUser loads the caller from the "userId" request
 * attribute, and the other methods take that user. Type 4 users are unscoped. Any other user is
 * pinned to their own shopId.
 */
package com.zentevex.yuminailcore.support;

import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.UserService;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

/**
 * 统一处理后台数据范围隔离与创建权限。
 */
@Component
@RequiredArgsConstructor
public class AdminScopeHelper {

    private final UserService userService;

    public UserDO getCurrentUser(HttpServletRequest request) {
        Long userId = (Long) request.getAttribute("userId");
        if (userId == null) {
            throw new RuntimeException("未获取到当前用户信息");
        }
        UserDO currentUser = userService.getById(userId);
        // Comparing through Integer.valueOf(1).equals means a null isDelete counts as a live
        // account instead of throwing.
        if (currentUser == null || Integer.valueOf(1).equals(currentUser.getIsDelete())) {
            throw new RuntimeException("当前用户不存在或已失效");
        }
        return currentUser;
    }

    public boolean isPlatformAdmin(UserDO currentUser) {
        return currentUser != null && Integer.valueOf(4).equals(currentUser.getType());
    }

    public Long getManagedShopId(UserDO currentUser) {
        // A null result is the signal for no shop restriction, so resolveShopScope and
        // ensureShopAccessible let type 4 through unchanged.
        if (isPlatformAdmin(currentUser)) {
            return null;
        }
        // A shopId of 0 or below counts as unbound, the same as null.
        if (currentUser == null || currentUser.getShopId() == null || currentUser.getShopId() <= 0) {
            throw new RuntimeException("当前账号未绑定店铺，无法访问后台业务数据");
        }
        return currentUser.getShopId();
    }

    public Long resolveShopScope(UserDO currentUser, Long requestedShopId) {
        Long managedShopId = getManagedShopId(currentUser);
        // For a non-admin bound to shop 5, a request for shop 9 yields 5. For type 4, the request
        // is used as-is, null included.
        return managedShopId != null ? managedShopId : requestedShopId;
    }

    public void ensureShopAccessible(UserDO currentUser, Long targetShopId, String message) {
        Long managedShopId = getManagedShopId(currentUser);
        // A bound user with a null target fails, since 5.equals(null) is false.
        if (managedShopId != null && !managedShopId.equals(targetShopId)) {
            throw new RuntimeException(message);
        }
    }

    public void requirePlatformAdmin(UserDO currentUser, String message) {
        if (!isPlatformAdmin(currentUser)) {
            throw new RuntimeException(message);
        }
    }

    public void ensureAssignableUserType(UserDO currentUser, Integer targetType) {
        if (targetType == null) {
            throw new RuntimeException("用户类型不能为空");
        }
        if (isPlatformAdmin(currentUser)) {
            return;
        }
        // Type 2 may assign types 0 or 3, and type 3 only type 0. Every other caller type is
        // rejected.
        if (Integer.valueOf(2).equals(currentUser.getType())) {
            if (Integer.valueOf(0).equals(targetType) || Integer.valueOf(3).equals(targetType)) {
                return;
            }
            throw new RuntimeException("店长只能创建或维护普通用户、美甲师");
        }
        if (Integer.valueOf(3).equals(currentUser.getType())) {
            if (Integer.valueOf(0).equals(targetType)) {
                return;
            }
            throw new RuntimeException("美甲师只能创建或维护普通用户");
        }
        throw new RuntimeException("当前角色无权维护后台用户");
    }
}
