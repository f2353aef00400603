/*
 * Provides REST endpoints for permission records and user grants, reachable under both /permission
 * and /api/permission. Each handler forwards to PermissionService and wraps the result in
 * Result.success. Every endpoint except the current-user list is tagged with @RequirePermission
 * naming the action it needs, such as permission:view for reads. The assign and current-user
 * endpoints read the caller's id from the userId request attribute.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.PermissionDTO;
import com.zentevex.yuminailcore.dto.UserPermissionDTO;
import com.zentevex.yuminailcore.service.PermissionService;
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
 * 权限表控制器
 */
@RestController
@RequestMapping({"/permission", "/api/permission"})
@RequiredArgsConstructor
public class PermissionController {

    // Sole collaborator, injected through the Lombok constructor because the field is final.
    private final PermissionService permissionService;

    /**
     * 创建权限
     */
    @PostMapping("/create")
    @RequirePermission("permission:create")
    public Result<Long> createPermission(@RequestBody PermissionDTO permissionDTO) {
        Long id = permissionService.createPermission(permissionDTO);
        return Result.success(id);
    }

    /**
     * 更新权限
     */
    @PutMapping("/update/{id}")
    @RequirePermission("permission:edit")
    public Result<Boolean> updatePermission(@PathVariable Long id, @RequestBody PermissionDTO permissionDTO) {
        boolean success = permissionService.updatePermission(id, permissionDTO);
        // A false from the service still comes back as a success Result with false as its data.
        return Result.success(success);
    }

    /**
     * 删除权限
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("permission:delete")
    public Result<Boolean> deletePermission(@PathVariable Long id) {
        boolean success = permissionService.deletePermission(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取权限详情
     */
    @GetMapping("/get/{id}")
    @RequirePermission("permission:view")
    public Result<PermissionVO> getPermissionById(@PathVariable Long id) {
        PermissionVO permissionVO = permissionService.getPermissionById(id);
        return Result.success(permissionVO);
    }

    /**
     * 查询所有权限
     */
    @GetMapping("/list/all")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listAllPermissions() {
        List<PermissionVO> permissionVOs = permissionService.listAllPermissions();
        return Result.success(permissionVOs);
    }

    /**
     * 根据权限分组查询权限
     */
    @GetMapping("/list/group/{permissionGroup}")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listPermissionsByGroup(@PathVariable String permissionGroup) {
        List<PermissionVO> permissionVOs = permissionService.listPermissionsByGroup(permissionGroup);
        return Result.success(permissionVOs);
    }

    /**
     * 获取用户拥有的权限
     */
    @GetMapping("/list/user/{userId}")
    @RequirePermission("permission:view")
    public Result<List<PermissionVO>> listUserPermissions(@PathVariable Long userId) {
        // Any user's permissions can be read here under permission:view; a caller reading their
        // own list uses /list/user/current instead.
        List<PermissionVO> permissionVOs = permissionService.listUserPermissions(userId);
        return Result.success(permissionVOs);
    }

    /**
     * 分配权限给用户
     */
    @PostMapping("/assign")
    @RequirePermission("permission:assign")
    public Result<Boolean> assignPermissions(HttpServletRequest request, @RequestBody UserPermissionDTO userPermissionDTO) {
        // The caller's id is passed to the service as a separate argument, apart from the grant
        // data in the body.
        Long userId = (Long) request.getAttribute("userId");
        boolean success = permissionService.assignPermissions(userPermissionDTO, userId);
        return Result.success(success);
    }

    /**
     * 获取当前用户的权限列表
     * 不需要特殊权限，只需要用户已登录
     */
    @GetMapping("/list/user/current")
    public Result<List<PermissionVO>> getCurrentUserPermissions(HttpServletRequest request) {
        // This endpoint has no @RequirePermission, so only the request's userId attribute matters.
        // Spring prefers the literal /list/user/current over the /list/user/{userId} pattern, so
        // "current" is never parsed as a Long id.
        Long userId = (Long) request.getAttribute("userId");
        // Reuses the same service call as /list/user/{userId}, but with the caller's own id.
        List<PermissionVO> permissions = permissionService.listUserPermissions(userId);
        return Result.success(permissions);
    }
}
