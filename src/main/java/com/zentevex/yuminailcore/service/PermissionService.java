/*
 * Declares the permission service: CRUD on permissions from PermissionDTO to PermissionVO, and
 * listing all permissions, by group or by user. Permissions are assigned to a user through
 * UserPermissionDTO together with the acting adminId. A check reports whether a user holds a
 * permission, given its code string.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.PermissionDTO;
import com.zentevex.yuminailcore.dto.UserPermissionDTO;
import com.zentevex.yuminailcore.entity.PermissionDO;
import com.zentevex.yuminailcore.vo.PermissionVO;

import java.util.List;

/**
 * Extending IService adds MyBatis-Plus generic CRUD over PermissionDO beside these DTO and VO
 * methods.
 */
public interface PermissionService extends IService<PermissionDO> {

    /**
     * 创建权限
     */
    Long createPermission(PermissionDTO permissionDTO);

    /**
     * 更新权限
     */
    boolean updatePermission(Long permissionId, PermissionDTO permissionDTO);

    /**
     * 删除权限
     */
    boolean deletePermission(Long permissionId);

    /**
     * 根据ID查询权限详情
     */
    PermissionVO getPermissionById(Long permissionId);

    /**
     * 查询所有权限
     */
    List<PermissionVO> listAllPermissions();

    /**
     * 根据分组查询权限列表
     */
    List<PermissionVO> listPermissionsByGroup(String permissionGroup);

    /**
     * 查询用户权限列表
     */
    List<PermissionVO> listUserPermissions(Long userId);

    /**
     * 分配用户权限
     */
    boolean assignPermissions(UserPermissionDTO userPermissionDTO, Long adminId);

    /**
     * 验证用户权限
     */
    boolean hasPermission(Long userId, String permissionCode);
}
