/*
 * Manages permission definitions and the links between users and permissions, and answers whether
 * a user holds a permission code. Permission rows are soft-deleted through isDelete, and the
 * listing and checking queries only see rows with isDelete = 0. listUserPermissions and
 * hasPermission both resolve a user's links to permission rows and then apply the same narrowing:
 * a type-4 user with no positive shopId keeps only the codes in SHOP_BOOTSTRAP_PERMISSION_CODES.
 * assignPermissions calls hasPermission to require permission:assign from the caller, limits
 * type-2 callers to users of their own shop, and then replaces the target's links in one
 * transaction.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.PermissionDTO;
import com.zentevex.yuminailcore.dto.UserPermissionDTO;
import com.zentevex.yuminailcore.entity.PermissionDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.entity.UserPermissionDO;
import com.zentevex.yuminailcore.mapper.PermissionMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.mapper.UserPermissionMapper;
import com.zentevex.yuminailcore.service.PermissionService;
import com.zentevex.yuminailcore.vo.PermissionVO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Permission 服务实现类
 * <p>
 * 提供权限管理的具体实现
 * </p>
 */
@Service
@RequiredArgsConstructor
public class PermissionServiceImpl extends ServiceImpl<PermissionMapper, PermissionDO> implements PermissionService {

    /**
     * The only codes a shop bootstrap admin (see isShopBootstrapAdmin) holds in effect; any other
     * linked code is dropped from listings and fails hasPermission.
     */
    private static final Set<String> SHOP_BOOTSTRAP_PERMISSION_CODES = Set.of(
            "shop:view",
            "shop:create"
    );

    /**
     * All three mappers come through the Lombok-generated constructor; permissionMapper is used
     * directly instead of the inherited service methods.
     */
    private final PermissionMapper permissionMapper;
    private final UserPermissionMapper userPermissionMapper;
    private final UserMapper userMapper;

    /**
     * 创建权限
     *
     * @param permissionDTO 权限信息
     * @return 权限ID
     */
    @Override
    public Long createPermission(PermissionDTO permissionDTO) {
        // 转换DTO为DO
        PermissionDO permissionDO = new PermissionDO();
        permissionDO.setPermissionCode(permissionDTO.getPermissionCode());
        permissionDO.setPermissionName(permissionDTO.getPermissionName());
        permissionDO.setPermissionGroup(permissionDTO.getPermissionGroup());
        permissionDO.setDescription(permissionDTO.getDescription());
        // Set explicitly because every list and check query filters on isDelete = 0, and a null
        // flag would not match that filter.
        permissionDO.setIsDelete(0); // 未删除
        
        // 保存到数据库
        permissionMapper.insert(permissionDO);
        return permissionDO.getId();
    }

    /**
     * 更新权限
     *
     * @param id 权限ID
     * @param permissionDTO 权限信息
     * @return 是否更新成功
     */
    @Override
    public boolean updatePermission(Long id, PermissionDTO permissionDTO) {
        // 获取权限信息
        PermissionDO permissionDO = permissionMapper.selectById(id);
        if (permissionDO == null) {
            return false;
        }
        
        // 更新权限信息
        if (permissionDTO.getPermissionCode() != null) {
            permissionDO.setPermissionCode(permissionDTO.getPermissionCode());
        }
        if (permissionDTO.getPermissionName() != null) {
            permissionDO.setPermissionName(permissionDTO.getPermissionName());
        }
        if (permissionDTO.getPermissionGroup() != null) {
            permissionDO.setPermissionGroup(permissionDTO.getPermissionGroup());
        }
        if (permissionDTO.getDescription() != null) {
            permissionDO.setDescription(permissionDTO.getDescription());
        }
        // Refreshed on every update of an existing row, even when the DTO changes nothing.
        permissionDO.setUpdateTime(LocalDateTime.now());
        
        // 保存到数据库
        return permissionMapper.updateById(permissionDO) > 0;
    }

    /**
     * 删除权限
     *
     * @param id 权限ID
     * @return 是否删除成功
     */
    @Override
    public boolean deletePermission(Long id) {
        // 获取权限信息
        PermissionDO permissionDO = permissionMapper.selectById(id);
        if (permissionDO == null) {
            return false;
        }
        
        // 标记为已删除
        permissionDO.setIsDelete(1);
        
        // 保存到数据库
        return permissionMapper.updateById(permissionDO) > 0;
    }

    /**
     * 获取权限详情
     *
     * @param id 权限ID
     * @return 权限详情
     */
    @Override
    public PermissionVO getPermissionById(Long id) {
        // 获取权限信息
        PermissionDO permissionDO = permissionMapper.selectById(id);
        // No isDelete filter here, so a soft-deleted permission is still returned by id.
        if (permissionDO == null) {
            return null;
        }
        
        // 转换为VO
        return convertToVO(permissionDO);
    }

    /**
     * 获取所有权限
     *
     * @return 权限列表
     */
    @Override
    public List<PermissionVO> listAllPermissions() {
        // 获取所有权限（未删除）
        List<PermissionDO> permissionDOs = permissionMapper.selectList(
                Wrappers.lambdaQuery(PermissionDO.class)
                        .eq(PermissionDO::getIsDelete, 0)
        );
        
        // 转换为VO
        return permissionDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * 根据权限分组获取权限
     *
     * @param permissionGroup 权限分组
     * @return 权限列表
     */
    @Override
    public List<PermissionVO> listPermissionsByGroup(String permissionGroup) {
        // 获取指定分组的权限（未删除）
        List<PermissionDO> permissionDOs = permissionMapper.selectList(
                Wrappers.lambdaQuery(PermissionDO.class)
                        .eq(PermissionDO::getPermissionGroup, permissionGroup)
                        .eq(PermissionDO::getIsDelete, 0)
        );
        
        // 转换为VO
        return permissionDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * 获取用户的权限列表
     *
     * @param userId 用户ID
     * @return 权限列表
     */
    @Override
    public List<PermissionVO> listUserPermissions(Long userId) {
        // Loaded before the links for the bootstrap check at the end. A missing user gives null,
        // which isShopBootstrapAdmin treats as not a bootstrap admin, so the full list is
        // returned.
        UserDO userDO = userMapper.selectById(userId);

        // 获取用户权限关联
        List<UserPermissionDO> userPermissions = userPermissionMapper.selectList(
                Wrappers.lambdaQuery(UserPermissionDO.class)
                        .eq(UserPermissionDO::getUserId, userId)
        );
        
        // No links means no permissions; returning here also skips the IN query with an empty id
        // list.
        if (userPermissions.isEmpty()) {
            return List.of();
        }
        
        // 获取权限ID列表
        List<Long> permissionIds = userPermissions.stream()
                .map(UserPermissionDO::getPermissionId)
                .collect(Collectors.toList());
        
        // 获取权限信息
        List<PermissionDO> permissionDOs = permissionMapper.selectList(
                Wrappers.lambdaQuery(PermissionDO.class)
                        .in(PermissionDO::getId, permissionIds)
                        .eq(PermissionDO::getIsDelete, 0)
        );
        
        // The query above drops links that point to soft-deleted or missing permission rows, so
        // this list can be shorter than the link list.
        List<PermissionVO> permissionVOs = permissionDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());

        // Example: a type-4 user with shopId 0 linked to shop:view, shop:create and
        // permission:assign gets only shop:view and shop:create. Once that user has shopId 9, all
        // three come back.
        if (isShopBootstrapAdmin(userDO)) {
            return permissionVOs.stream()
                    .filter(permission -> SHOP_BOOTSTRAP_PERMISSION_CODES.contains(permission.getPermissionCode()))
                    .collect(Collectors.toList());
        }

        return permissionVOs;
    }

    /**
     * 为用户分配权限
     *
     * @param userPermissionDTO 用户权限分配信息
     * @param currentUserId 当前用户ID
     * @return 是否分配成功
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean assignPermissions(UserPermissionDTO userPermissionDTO, Long currentUserId) {
        // 从userPermissionDTO获取userId
        Long userId = userPermissionDTO.getUserId();
        // A null or empty permissionIds list is allowed and leaves the target with no permissions.
        List<Long> permissionIds = userPermissionDTO.getPermissionIds();
        
        // 获取当前用户信息，确认用户类型
        UserDO currentUser = userMapper.selectById(currentUserId);
        // Both users are loaded first, so a missing user fails before any permission or shop
        // check. Each failure is a RuntimeException, which rolls the transaction back.
        if (currentUser == null) {
            throw new RuntimeException("当前用户不存在");
        }
        
        // 获取目标用户信息
        UserDO targetUser = userMapper.selectById(userId);
        if (targetUser == null) {
            throw new RuntimeException("目标用户不存在");
        }
        
        // 验证当前登录用户是否拥有权限分配的权限
        // 只有拥有permission:assign权限的用户才能进行权限分配
        if (!hasPermission(currentUserId, "permission:assign")) {
            // The check goes through hasPermission, so a shop bootstrap admin is refused even when
            // linked to permission:assign, because that code is not in the bootstrap set.
            throw new RuntimeException("权限不足，没有权限分配权限");
        }
        
        // 当前用户类型为2时，只能给本店铺的用户分配权限
        if (currentUser.getType() == 2) {
            // Example: a type-2 caller of shop 5 may assign to a user of shop 5, but not to a user
            // of shop 6 or one with no shop. Callers of any other type skip this check.
            if (targetUser.getShopId() == null || !targetUser.getShopId().equals(currentUser.getShopId())) {
                throw new RuntimeException("权限不足，只能给本店铺的用户分配权限");
            }
        }
        
        // 删除用户原有的权限关联
        userPermissionMapper.delete(
                Wrappers.lambdaQuery(UserPermissionDO.class)
                        .eq(UserPermissionDO::getUserId, userId)
        );
        
        // 添加新的权限关联
        if (permissionIds != null && !permissionIds.isEmpty()) {
            // Links are replaced, not merged: the old rows were deleted above and each id is
            // inserted as given. A repeated id gives a repeated link, and ids are not checked
            // against the permission table here.
            for (Long permissionId : permissionIds) {
                UserPermissionDO userPermissionDO = new UserPermissionDO();
                userPermissionDO.setUserId(userId);
                userPermissionDO.setPermissionId(permissionId);
                userPermissionDO.setCreateBy(currentUserId);
                userPermissionMapper.insert(userPermissionDO);
            }
        }
        
        // Failures surface as exceptions, so the only value returned is true.
        return true;
    }

    /**
     * 检查用户是否拥有指定权限
     *
     * @param userId 用户ID
     * @param permissionCode 权限代码
     * @return 是否拥有权限
     */
    @Override
    public boolean hasPermission(Long userId, String permissionCode) {
        // Loaded up front for the bootstrap check at the end; a null user is treated as not a
        // bootstrap admin.
        UserDO userDO = userMapper.selectById(userId);

        // 获取用户权限关联
        List<UserPermissionDO> userPermissions = userPermissionMapper.selectList(
                Wrappers.lambdaQuery(UserPermissionDO.class)
                        .eq(UserPermissionDO::getUserId, userId)
        );
        
        if (userPermissions.isEmpty()) {
            return false;
        }
        
        // 获取权限ID列表
        List<Long> permissionIds = userPermissions.stream()
                .map(UserPermissionDO::getPermissionId)
                .collect(Collectors.toList());
        
        // 检查是否拥有指定权限
        PermissionDO permissionDO = permissionMapper.selectOne(
                Wrappers.lambdaQuery(PermissionDO.class)
                        .eq(PermissionDO::getPermissionCode, permissionCode)
                        .eq(PermissionDO::getIsDelete, 0)
        );
        
        // An unknown or soft-deleted code resolves to no row, so no user holds it.
        if (permissionDO == null) {
            return false;
        }
        
        // The user holds the code only when one of their links points at that permission's id.
        if (!permissionIds.contains(permissionDO.getId())) {
            return false;
        }

        // Example: a type-4 user with no shop who is linked to permission:assign gets false here,
        // while a link to shop:view gives true.
        if (isShopBootstrapAdmin(userDO)) {
            return SHOP_BOOTSTRAP_PERMISSION_CODES.contains(permissionCode);
        }

        return true;
    }

    // 类型为4且尚未绑定店铺的用户，只保留店铺初始化相关权限
    private boolean isShopBootstrapAdmin(UserDO userDO) {
        // A null user or null type gives false. A shopId of 0 or below counts the same as no shop,
        // so shopId 3 ends the bootstrap restriction.
        return userDO != null
                && Integer.valueOf(4).equals(userDO.getType())
                && (userDO.getShopId() == null || userDO.getShopId() <= 0);
    }

    /**
     * 将 DO 转换为 VO
     *
     * @param permissionDO 权限 DO
     * @return 权限 VO
     */
    private PermissionVO convertToVO(PermissionDO permissionDO) {
        // isDelete is not copied, so the VO cannot show whether a permission was soft-deleted.
        PermissionVO permissionVO = new PermissionVO();
        permissionVO.setId(permissionDO.getId());
        permissionVO.setPermissionCode(permissionDO.getPermissionCode());
        permissionVO.setPermissionName(permissionDO.getPermissionName());
        permissionVO.setPermissionGroup(permissionDO.getPermissionGroup());
        permissionVO.setDescription(permissionDO.getDescription());
        permissionVO.setCreateTime(permissionDO.getCreateTime());
        permissionVO.setUpdateTime(permissionDO.getUpdateTime());
        return permissionVO;
    }
}
