/*
 * Exposes create, update and delete for permission definitions, listings by id, by group and by
 * user, and bulk assignment of permissions to a user. Writes to definitions require a platform
 * admin through requirePlatformAdmin, on top of the @RequirePermission code. Reads of definitions
 * need only the permission code. For per-user reads and assignment, a platform admin may act on
 * anyone, while other admins must pass ensureShopAccessible against the target user's shop, loaded
 * through UserService. The caller's own id is read from the "userId" request attribute, so these
 * handlers depend on that attribute being set earlier in the request.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.PermissionDTO;
import com.zentevex.yuminailcore.dto.UserPermissionDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.PermissionService;
import com.zentevex.yuminailcore.service.UserService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.PermissionVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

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
 * 后台权限管理控制器
 */
@RestController
@RequestMapping("/admin/permission")
@RequiredArgsConstructor
public class AdminPermissionController {

    private final PermissionService permissionService;
    private final UserService userService;
    private final AdminScopeHelper adminScopeHelper;

    /**
     * 创建权限
     * POST /admin/permission/create
     */
    @PostMapping("/create")
    @RequirePermission("permission:create")
    public Result<Long> createPermission(HttpServletRequest request, @RequestBody PermissionDTO permissionDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Holding permission:create is not enough on its own; the platform-admin check runs before
        // anything is written.
        adminScopeHelper.requirePlatformAdmin(currentUser, "只有平台管理员可以维护权限定义");
        Long id = permissionService.createPermission(permissionDTO);
        return Result.success(id);
    }

    /**
     * 更新权限
     * PUT /admin/permission/update/{id}
     */
    @PutMapping("/update/{id}")
    @RequirePermission("permission:edit")
    public Result<Boolean> updatePermission(HttpServletRequest request,
                                            @PathVariable Long id,
                                            @RequestBody PermissionDTO permissionDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The same platform-admin gate as create runs before the update is applied.
        adminScopeHelper.requirePlatformAdmin(currentUser, "只有平台管理员可以维护权限定义");
        boolean success = permissionService.updatePermission(id, permissionDTO);
        return Result.success(success);
    }

    /**
     * 删除权限
     * DELETE /admin/permission/delete/{id}
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("permission:delete")
    public Result<Boolean> deletePermission(HttpServletRequest request, @PathVariable Long id) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The same platform-admin gate runs before the definition is deleted.
        adminScopeHelper.requirePlatformAdmin(currentUser, "只有平台管理员可以维护权限定义");
        boolean success = permissionService.deletePermission(id);
        return Result.success(success);
    }

    /**
     * 获取权限信息
     * GET /admin/permission/get/{id}
     */
    @GetMapping("/get/{id}")
    @RequirePermission("permission:view")
    public Result<PermissionVO> getPermissionById(@PathVariable Long id) {
        // There is no scope check here: any caller with permission:view can read any definition by
        // id.
        PermissionVO permissionVO = permissionService.getPermissionById(id);
        return Result.success(permissionVO);
    }

    /**
     * 列出所有权限
     * GET /admin/permission/list/all
     */
    @GetMapping("/list/all")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listAllPermissions() {
        List<PermissionVO> permissionVOs = permissionService.listAllPermissions();
        return Result.success(permissionVOs);
    }

    /**
     * 列出指定权限分组的权限
     * GET /admin/permission/list/group/{permissionGroup}
     */
    @GetMapping("/list/group/{permissionGroup}")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listPermissionsByGroup(@PathVariable String permissionGroup) {
        // The group name is taken from the path as-is and passed straight to the service.
        List<PermissionVO> permissionVOs = permissionService.listPermissionsByGroup(permissionGroup);
        return Result.success(permissionVOs);
    }

    /**
     * 获取用户的权限列表
     * GET /admin/permission/user/{userId}
     */
    @GetMapping("/user/{userId}")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listUserPermissions(HttpServletRequest request, @PathVariable Long userId) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // Platform admins skip the lookup. Others must resolve the target user and pass the shop
        // check, and a missing user throws instead of returning an empty list.
        if (!adminScopeHelper.isPlatformAdmin(currentUser)) {
            UserDO targetUser = userService.getById(userId);
            if (targetUser == null) {
                throw new RuntimeException("目标用户不存在");
            }
            adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权查看其他店铺用户权限");
        }
        List<PermissionVO> permissionVOs = permissionService.listUserPermissions(userId);
        return Result.success(permissionVOs);
    }

    /**
     * 获取当前用户的权限列表
     * GET /admin/permission/user/current
     */
    @GetMapping("/user/current")
    public Result<List<PermissionVO>> getCurrentUserPermissions(HttpServletRequest request) {
        // This endpoint has no @RequirePermission, so any caller whose request carries a userId
        // attribute can read their own permissions. The cast requires the attribute to hold a
        // Long.
        Long userId = (Long) request.getAttribute("userId");
        List<PermissionVO> permissions = permissionService.listUserPermissions(userId);
        return Result.success(permissions);
    }

    /**
     * 批量分配权限给用户
     * POST /admin/permission/assign/{userId}
     */
    @PostMapping("/assign/{userId}")
    @RequirePermission("permission:assign")
    public Result<Boolean> assignPermissions(HttpServletRequest request,
@PathVariable Long userId,
@RequestBody UserPermissionDTO userPermissionDTO) {
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        // The same scope rule as listUserPermissions applies, with its own refusal message, and it
        // runs before the DTO is touched.
        if (!adminScopeHelper.isPlatformAdmin(currentUser)) {
            UserDO targetUser = userService.getById(userId);
            if (targetUser == null) {
                throw new RuntimeException("目标用户不存在");
            }
            adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权分配其他店铺用户权限");
        }
        // The operator id comes from the request attribute rather than from the loaded UserDO, and
        // it is passed separately from the target id.
        Long currentUserId = (Long) request.getAttribute("userId");
        // The path userId overwrites whatever the body carried, so the shop check above and the
        // assignment refer to the same user.
        userPermissionDTO.setUserId(userId);
        boolean success = permissionService.assignPermissions(userPermissionDTO, currentUserId);
        return Result.success(success);
    }
}
