/*
 * Manages user accounts: creating, updating, listing and paging them, plus password, phone-code
 * and admin logins that return JWT access and refresh tokens. Paths that create a user or log into
 * the admin side call syncDefaultPermissions. It first inserts any missing permission definitions
 * from DEFAULT_PERMISSION_SEEDS, then reconciles the user's user-permission rows with the default
 * code list for their type (2, 3 or 4), touching only permissions whose codes are in the managed
 * set. Shop ids of null or below 1 count as unbound, and phones are checked for format and
 * uniqueness among non-deleted users. Failures surface as RuntimeException with user-facing
 * messages.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.BindEmailRequestDTO;
import com.zentevex.yuminailcore.dto.BindPhoneRequestDTO;
import com.zentevex.yuminailcore.dto.LoginRequestDTO;
import com.zentevex.yuminailcore.dto.NailArtistInfoDTO;
import com.zentevex.yuminailcore.dto.PhoneLoginRequestDTO;
import com.zentevex.yuminailcore.dto.RegisterRequestDTO;
import com.zentevex.yuminailcore.dto.ResetPasswordRequestDTO;
import com.zentevex.yuminailcore.dto.UpdatePhoneRequestDTO;
import com.zentevex.yuminailcore.dto.UserDTO;
import com.zentevex.yuminailcore.entity.PermissionDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.entity.UserPermissionDO;
import com.zentevex.yuminailcore.mapper.PermissionMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.mapper.UserPermissionMapper;
import com.zentevex.yuminailcore.service.NailArtistInfoService;
import com.zentevex.yuminailcore.service.ShopService;
import com.zentevex.yuminailcore.service.UserService;
import com.zentevex.yuminailcore.service.VerificationCodeService;
import com.zentevex.yuminailcore.utils.JwtUtil;
import com.zentevex.yuminailcore.vo.LoginResponseVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.ShopVO;
import com.zentevex.yuminailcore.vo.UserVO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 用户服务实现类
 */
@Service
@RequiredArgsConstructor
public class UserServiceImpl extends ServiceImpl<UserMapper, UserDO> implements UserService {

    /**
     * Level string given to type 0 users that have none, both in createUser and in the phone and
     * form registration paths.
     */
    private static final String VIP_LEVEL_NORMAL = "普通";

    /**
     * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For example
     * 13812345678 passes, while 12812345678 fails at the second digit.
     */
    private static final String PHONE_REGEX = "^1[3-9]\\d{9}$";

    /**
     * Any phone containing this substring skips both the format check and the uniqueness check in
     * validateUserPhone and is stored as given.
     */
    private static final String DELETED_PHONE_MARKER = "_deleted_";

    /**
     * Written as createBy on every user-permission row that the reconciliation inserts.
     */
    private static final Long SYSTEM_PERMISSION_ASSIGNER_ID = 0L;

    /**
     * Default codes for type 4 users, as chosen in getDefaultPermissionCodes.
     */
    private static final List<String> ADMIN_DEFAULT_PERMISSION_CODES = List.of(
            "home:view",
            "dashboard:view",
            "user:view",
            "user:create",
            "user:edit",
            "user:disable",
            "user:reset_password",
            "user:delete",
            "user:balance:view",
            "product:view",
            "shop:view",
            "shop:create",
            "shop:edit",
            "shop:delete",
            "shop:staff:manage",
            "permission:view",
            "permission:create",
            "permission:edit",
            "permission:delete",
            "permission:assign",
            "tag:view",
            "coupon:view",
            "order:view",
            "nail_artist:view"
    );

    /**
     * Default codes for type 2 users.
     */
    private static final List<String> SHOP_MANAGER_DEFAULT_PERMISSION_CODES = List.of(
            "home:view",
            "dashboard:view",
            "user:view",
            "user:create",
            "user:edit",
            "user:disable",
            "user:reset_password",
            "user:delete",
            "user:balance:view",
            "user:balance:manage",
            "user:vip:manage",
            "product:view",
            "product:create",
            "product:edit",
            "product:delete",
            "product:category:manage",
            "shop:view",
            "shop:edit",
            "shop:staff:manage",
            "permission:view",
            "permission:assign",
            "tag:view",
            "tag:create",
            "tag:edit",
            "tag:delete",
            "tag:assign",
            "coupon:view",
            "coupon:create",
            "coupon:edit",
            "coupon:delete",
            "coupon:assign",
            "order:view",
            "order:process",
            "order:edit",
            "order:delete",
            "nail_artist:view",
            "nail_artist:edit"
    );

    /**
     * Default codes for type 3 users.
     */
    private static final List<String> NAIL_ARTIST_DEFAULT_PERMISSION_CODES = List.of(
            "home:view",
            "user:view",
            "user:create",
            "user:balance:view",
            "product:view",
            "product:create",
            "shop:view",
            "tag:view",
            "tag:create",
            "coupon:view",
            "order:view",
            "order:process"
    );

    /**
     * Union of the three lists above; only permissions with these codes are ever added or removed
     * by the reconciliation. This field must stay below the three lists, because static
     * initializers run in text order and would otherwise see null lists.
     */
    private static final Set<String> MANAGED_DEFAULT_PERMISSION_CODES = buildManagedDefaultPermissionCodes();

    /**
     * Each managed code needs an entry here; a code without a seed is skipped by
     * ensurePermissionDefinitions and never gets a definition row.
     */
    private static final Map<String, PermissionSeed> DEFAULT_PERMISSION_SEEDS = buildDefaultPermissionSeeds();

    private final UserMapper userMapper;
    private final JwtUtil jwtUtil;
    private final ShopService shopService;
    private final UserPermissionMapper userPermissionMapper;
    private final PermissionMapper permissionMapper;
    private final NailArtistInfoService nailArtistInfoService;
    /**
     * Built locally rather than injected; the same instance hashes every stored password and
     * checks login passwords.
     */
    private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
    private final VerificationCodeService verificationCodeService;

    /**
     * The LinkedHashSet drops codes shared by several lists, such as home:view, which appears in
     * all three. Set.copyOf then returns an immutable set whose iteration order is unspecified.
     */
    private static Set<String> buildManagedDefaultPermissionCodes() {
        LinkedHashSet<String> permissionCodes = new LinkedHashSet<>();
        permissionCodes.addAll(ADMIN_DEFAULT_PERMISSION_CODES);
        permissionCodes.addAll(SHOP_MANAGER_DEFAULT_PERMISSION_CODES);
        permissionCodes.addAll(NAIL_ARTIST_DEFAULT_PERMISSION_CODES);
        return Set.copyOf(permissionCodes);
    }

    /**
     * Maps each code to its display name, group and description, and returns an immutable copy so
     * the static map cannot be changed later.
     */
    private static Map<String, PermissionSeed> buildDefaultPermissionSeeds() {
        Map<String, PermissionSeed> seeds = new HashMap<>();
        seeds.put("home:view", new PermissionSeed("查看首页", "首页", "查看系统首页入口与概览"));
        seeds.put("dashboard:view", new PermissionSeed("查看仪表盘", "仪表盘", "查看后台仪表盘统计"));
        seeds.put("user:view", new PermissionSeed("查看用户", "用户管理", "查看用户列表与详情"));
        seeds.put("user:create", new PermissionSeed("新增用户", "用户管理", "创建用户账号"));
        seeds.put("user:edit", new PermissionSeed("编辑用户", "用户管理", "修改用户基础信息"));
        seeds.put("user:disable", new PermissionSeed("启停用户", "用户管理", "启用或禁用用户账号"));
        seeds.put("user:reset_password", new PermissionSeed("重置密码", "用户管理", "重置用户密码"));
        seeds.put("user:delete", new PermissionSeed("删除用户", "用户管理", "删除用户账号"));
        seeds.put("user:balance:view", new PermissionSeed("查看余额资产", "用户资产", "查看用户余额、累计充值与流水"));
        seeds.put("user:balance:manage", new PermissionSeed("调整余额", "用户资产", "充值、手工加减余额与关联订单"));
        seeds.put("user:vip:manage", new PermissionSeed("管理VIP", "用户资产", "手工设置VIP等级或恢复自动判级"));
        seeds.put("product:view", new PermissionSeed("查看商品", "商品管理", "查看商品列表与详情"));
        seeds.put("product:create", new PermissionSeed("新增商品", "商品管理", "创建商品"));
        seeds.put("product:edit", new PermissionSeed("编辑商品", "商品管理", "编辑商品信息"));
        seeds.put("product:delete", new PermissionSeed("删除商品", "商品管理", "删除商品"));
        seeds.put("product:category:manage", new PermissionSeed("管理商品分类", "商品管理", "维护商品分类与归类信息"));
        seeds.put("shop:view", new PermissionSeed("查看店铺", "店铺管理", "查看店铺列表与详情"));
        seeds.put("shop:create", new PermissionSeed("新增店铺", "店铺管理", "创建店铺"));
        seeds.put("shop:edit", new PermissionSeed("编辑店铺", "店铺管理", "编辑店铺信息"));
        seeds.put("shop:delete", new PermissionSeed("删除店铺", "店铺管理", "删除店铺"));
        seeds.put("shop:staff:manage", new PermissionSeed("管理员工", "店铺管理", "管理店铺员工与归属"));
        seeds.put("permission:view", new PermissionSeed("查看权限", "权限管理", "查看权限清单"));
        seeds.put("permission:create", new PermissionSeed("新增权限", "权限管理", "新增系统权限定义"));
        seeds.put("permission:edit", new PermissionSeed("编辑权限", "权限管理", "编辑系统权限定义"));
        seeds.put("permission:delete", new PermissionSeed("删除权限", "权限管理", "删除系统权限定义"));
        seeds.put("permission:assign", new PermissionSeed("分配权限", "权限管理", "给用户分配后台权限"));
        seeds.put("tag:view", new PermissionSeed("查看标签", "标签管理", "查看标签列表与详情"));
        seeds.put("tag:create", new PermissionSeed("新增标签", "标签管理", "创建标签"));
        seeds.put("tag:edit", new PermissionSeed("编辑标签", "标签管理", "编辑标签"));
        seeds.put("tag:delete", new PermissionSeed("删除标签", "标签管理", "删除标签"));
        seeds.put("tag:assign", new PermissionSeed("分配标签", "标签管理", "给商品或优惠券分配标签"));
        seeds.put("coupon:view", new PermissionSeed("查看优惠券", "优惠券管理", "查看优惠券与发放情况"));
        seeds.put("coupon:create", new PermissionSeed("新增优惠券", "优惠券管理", "创建优惠券模板"));
        seeds.put("coupon:edit", new PermissionSeed("编辑优惠券", "优惠券管理", "编辑优惠券模板"));
        seeds.put("coupon:delete", new PermissionSeed("删除优惠券", "优惠券管理", "删除优惠券模板"));
        seeds.put("coupon:assign", new PermissionSeed("发放优惠券", "优惠券管理", "向用户发放普通优惠券"));
        seeds.put("order:view", new PermissionSeed("查看订单", "订单管理", "查看订单列表与详情"));
        seeds.put("order:process", new PermissionSeed("处理订单", "订单管理", "处理订单状态或由美甲师完结订单"));
        seeds.put("order:edit", new PermissionSeed("编辑订单", "订单管理", "编辑订单信息的预留权限"));
        seeds.put("order:delete", new PermissionSeed("删除订单", "订单管理", "删除订单的预留权限"));
        seeds.put("nail_artist:view", new PermissionSeed("查看美甲师", "美甲师管理", "查看美甲师信息与排班入口"));
        seeds.put("nail_artist:edit", new PermissionSeed("编辑美甲师", "美甲师管理", "编辑美甲师信息"));
        return Map.copyOf(seeds);
    }

    /**
     * Reconciles one user's assignments within the managed set. It resolves codes to ids from
     * non-deleted definitions, deletes managed assignments not in the desired set, and inserts
     * desired ones the user lacks. Example: a type 3 user holding home:view and product:delete
     * keeps home:view, loses product:delete and gains the other eleven nail-artist codes that have
     * definitions.
     */
    private void synchronizeManagedDefaultPermissions(Long userId, Integer userType) {
        List<String> desiredPermissionCodes = getDefaultPermissionCodes(userType);
        List<PermissionDO> managedPermissions = permissionMapper.selectList(
                Wrappers.<PermissionDO>lambdaQuery()
                        .eq(PermissionDO::getIsDelete, 0)
                        .in(PermissionDO::getPermissionCode, MANAGED_DEFAULT_PERMISSION_CODES)
        );
        // With no managed definitions in the table there are no ids to resolve, so the user's rows
        // are left as they are.
        if (managedPermissions.isEmpty()) {
            return;
        }

        // If two non-deleted definitions share a code, the merge function keeps the first id seen,
        // which avoids the duplicate-key exception of toMap.
        Map<String, Long> permissionIdByCode = managedPermissions.stream()
                .collect(Collectors.toMap(PermissionDO::getPermissionCode, PermissionDO::getId, (left, right) -> left));
        List<Long> managedPermissionIds = managedPermissions.stream()
                .map(PermissionDO::getId)
                .collect(Collectors.toList());
        // Codes with no definition map to null and are dropped. For types without a list the
        // desired set is empty, so every managed assignment the user holds is treated as stale.
        Set<Long> desiredPermissionIds = desiredPermissionCodes.stream()
                .map(permissionIdByCode::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Restricting the query to managed ids leaves assignments of custom, non-managed
        // permissions untouched.
        List<UserPermissionDO> currentPermissions = userPermissionMapper.selectList(
                Wrappers.<UserPermissionDO>lambdaQuery()
                        .eq(UserPermissionDO::getUserId, userId)
                        .in(UserPermissionDO::getPermissionId, managedPermissionIds)
        );
        Set<Long> currentPermissionIds = currentPermissions.stream()
                .map(UserPermissionDO::getPermissionId)
                .collect(Collectors.toSet());

        // distinct collapses duplicate rows for the same permission id, so the id goes into the
        // delete condition once; the delete still removes all of those rows.
        List<Long> stalePermissionIds = currentPermissions.stream()
                .map(UserPermissionDO::getPermissionId)
                .filter(permissionId -> !desiredPermissionIds.contains(permissionId))
                .distinct()
                .collect(Collectors.toList());
        if (!stalePermissionIds.isEmpty()) {
            userPermissionMapper.delete(
                    Wrappers.<UserPermissionDO>lambdaQuery()
                            .eq(UserPermissionDO::getUserId, userId)
                            .in(UserPermissionDO::getPermissionId, stalePermissionIds)
            );
        }

        // Inserts one row per desired id the user does not yet hold, so running the sync again
        // inserts nothing new.
        for (Long permissionId : desiredPermissionIds) {
            if (currentPermissionIds.contains(permissionId)) {
                continue;
            }
            UserPermissionDO userPermissionDO = new UserPermissionDO();
            userPermissionDO.setUserId(userId);
            userPermissionDO.setPermissionId(permissionId);
            userPermissionDO.setCreateBy(SYSTEM_PERMISSION_ASSIGNER_ID);
            userPermissionMapper.insert(userPermissionDO);
        }
    }

    /**
     * Inserts a definition for each managed code that has no non-deleted row. A code whose only
     * row is soft-deleted therefore gets a fresh row rather than being restored.
     */
    private void ensurePermissionDefinitions() {
        List<PermissionDO> existingPermissions = permissionMapper.selectList(
                Wrappers.<PermissionDO>lambdaQuery()
                        .eq(PermissionDO::getIsDelete, 0)
                        .in(PermissionDO::getPermissionCode, MANAGED_DEFAULT_PERMISSION_CODES)
        );
        Set<String> existingCodes = existingPermissions.stream()
                .map(PermissionDO::getPermissionCode)
                .collect(Collectors.toSet());

        // MANAGED_DEFAULT_PERMISSION_CODES is an unordered set, so the order in which new
        // definitions are inserted, and hence their ids, is not fixed.
        for (String permissionCode : MANAGED_DEFAULT_PERMISSION_CODES) {
            if (existingCodes.contains(permissionCode)) {
                continue;
            }
            PermissionSeed permissionSeed = DEFAULT_PERMISSION_SEEDS.get(permissionCode);
            if (permissionSeed == null) {
                continue;
            }
            PermissionDO permissionDO = new PermissionDO();
            permissionDO.setPermissionCode(permissionCode);
            permissionDO.setPermissionName(permissionSeed.permissionName());
            permissionDO.setPermissionGroup(permissionSeed.permissionGroup());
            permissionDO.setDescription(permissionSeed.description());
            permissionDO.setIsDelete(0);
            permissionMapper.insert(permissionDO);
        }
    }

    /**
     * Null is mapped to -1 because switching on a null Integer would unbox it and throw
     * NullPointerException. Types 0, 1 and any other value get an empty list.
     */
    private List<String> getDefaultPermissionCodes(Integer userType) {
        return switch (userType == null ? -1 : userType) {
            case 2 -> SHOP_MANAGER_DEFAULT_PERMISSION_CODES;
            case 3 -> NAIL_ARTIST_DEFAULT_PERMISSION_CODES;
            case 4 -> ADMIN_DEFAULT_PERMISSION_CODES;
            default -> List.of();
        };
    }

    /**
     * Thin wrapper used by createUser and register; it runs the same sync as the login paths.
     */
    private void assignDefaultPermissions(Long userId, Integer userType) {
        syncDefaultPermissions(userId, userType);
    }

    /**
     * Display data for one permission definition, copied into PermissionDO when a missing
     * definition is inserted.
     */
    private record PermissionSeed(String permissionName, String permissionGroup, String description) {
    }

    /**
     * Creates a user in one transaction: account uniqueness among non-deleted users, shop and
     * phone validation, insert, default permissions and, for type 3, a nail-artist info row. Any
     * exception rolls back all of these writes together. Returns the generated id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long createUser(UserDTO userDTO) {
        // 检查账号是否已存在
        UserDO existingUser = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getAccount, userDTO.getAccount())
                        .eq(UserDO::getIsDelete, 0));
        // The check ignores soft-deleted rows, so a deleted account's name can be reused as long
        // as the database accepts it.
        if (existingUser != null) {
            throw new RuntimeException("账号已存在");
        }

        // A null or non-positive shop id becomes null (unbound); a positive id must resolve
        // through shopService or the call throws.
        Long validatedShopId = validateAndNormalizeShopId(userDTO.getShopId());
        // Required is true, so a blank phone throws. The null user id means any non-deleted user
        // with the same number counts as a conflict.
        String validatedPhone = validateUserPhone(userDTO.getPhone(), null, true);

        UserDO userDO = new UserDO();
        userDO.setShopId(validatedShopId);
        userDO.setNickname(userDTO.getNickname());
        userDO.setAccount(userDTO.getAccount());
        userDO.setPassword(passwordEncoder.encode(userDTO.getPassword())); // 加密密码
        userDO.setPhone(validatedPhone);
        userDO.setSignature(userDTO.getSignature());
        userDO.setLevel(userDTO.getLevel());
        userDO.setType(userDTO.getType());
        userDO.setVipId(userDTO.getVipId());
        userDO.setIsDelete(0);
        userDO.setStatus(1); // 设置默认启用状态

        // 设置默认头像
        String defaultAvatar = "https://cube.elemecdn.com/3/7c/3ea6beec64369c2642b92c6726f1epng.png";
        userDO.setAvatar(defaultAvatar);

        // Only type 0 users get the default level and vipId 0 filled in when these were not
        // supplied; other types keep what the DTO carried.
        if (Integer.valueOf(0).equals(userDO.getType())) {
            if (!StringUtils.hasText(userDO.getLevel())) {
                userDO.setLevel(VIP_LEVEL_NORMAL);
            }
            if (userDO.getVipId() == null) {
                userDO.setVipId(0L);
            }
        }

        // Two requests can both pass the earlier check, so a unique-key failure at insert time is
        // translated into the account-in-use message. The match is on the database message text
        // "Duplicate entry"; any other error is rethrown unchanged.
        try {
            userMapper.insert(userDO);
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("Duplicate entry")) {
                throw new RuntimeException("账号已被使用");
            }
            throw e;
        }

        // Runs after the insert so that userDO.getId() holds the id generated for the new row.
        assignDefaultPermissions(userDO.getId(), userDO.getType());

        // 如果用户类型为美甲师（type=3），自动在美甲师信息表中插入默认数据
        if (Integer.valueOf(3).equals(userDO.getType())) {
            NailArtistInfoDTO nailArtistInfoDTO = new NailArtistInfoDTO();
            nailArtistInfoDTO.setUserId(userDO.getId());
            nailArtistInfoDTO.setIdentity(""); // 默认空字符串
            nailArtistInfoDTO.setExperience(0); // 默认0
            nailArtistInfoDTO.setSkills(""); // 默认空字符串
            nailArtistInfoDTO.setRating(BigDecimal.ZERO); // 默认0
            nailArtistInfoDTO.setStatus(1); // 默认状态
            nailArtistInfoDTO.setPortfolio(""); // 默认空字符串
            // Saved inside the same transaction, so a failure here also undoes the user row and
            // its permissions.
            nailArtistInfoService.saveOrUpdateNailArtistInfo(nailArtistInfoDTO);
        }

        return userDO.getId();
    }

    /**
     * Definitions are ensured first so that the sync can resolve every managed code to an id. A
     * null user id skips both steps.
     */
    private void syncDefaultPermissions(Long userId, Integer userType) {
        if (userId == null) {
            return;
        }
        ensurePermissionDefinitions();
        synchronizeManagedDefaultPermissions(userId, userType);
    }

    /**
     * Partial update: a null DTO field leaves the stored value unchanged. Returns false when no
     * row has the id, and otherwise true only if updateById affected a row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateUser(Long id, UserDTO userDTO) {
        UserDO userDO = userMapper.selectById(id);
        if (userDO == null) {
            return false;
        }

        // 如果修改了账号，检查新账号是否已存在
        if (userDTO.getAccount() != null && !userDTO.getAccount().equals(userDO.getAccount())) {
            UserDO existingUser = userMapper.selectOne(
                    Wrappers.<UserDO>lambdaQuery()
                            .eq(UserDO::getAccount, userDTO.getAccount())
                            .eq(UserDO::getIsDelete, 0));
            if (existingUser != null) {
                throw new RuntimeException("账号已存在");
            }
            userDO.setAccount(userDTO.getAccount());
        }

        // A non-null id passes through validateAndNormalizeShopId, so an unknown positive shop id
        // throws before anything is written.
        if (userDTO.getShopId() != null) {
            userDO.setShopId(validateAndNormalizeShopId(userDTO.getShopId()));
        }
        if (userDTO.getNickname() != null) {
            userDO.setNickname(userDTO.getNickname());
        }
        if (userDTO.getPassword() != null) {
            userDO.setPassword(passwordEncoder.encode(userDTO.getPassword())); // 加密密码
        }
        if (userDTO.getPhone() != null) {
            // Passing id excludes this user's own row from the uniqueness check, so resubmitting
            // the current number does not conflict.
            userDO.setPhone(validateUserPhone(userDTO.getPhone(), id, true));
        }
        if (userDTO.getAvatar() != null) {
            // 如果传入空字符串，恢复默认头像
            if (userDTO.getAvatar().isEmpty()) {
                userDO.setAvatar(null); // 清空自定义头像，展示时使用默认头像
            } else {
                userDO.setAvatar(userDTO.getAvatar());
            }
        }
        if (userDTO.getSignature() != null) {
            userDO.setSignature(userDTO.getSignature());
        }
        if (userDTO.getLevel() != null) {
            userDO.setLevel(userDTO.getLevel());
        }
        if (userDTO.getType() != null) {
            // Changing the type here does not re-run the permission sync; that happens on the next
            // admin login or updateCurrentUserInfo.
            userDO.setType(userDTO.getType());
        }
        if (userDTO.getVipId() != null) {
            userDO.setVipId(userDTO.getVipId());
        }

        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Delegates to the inherited removeById and returns its result.
     */
    @Override
    public boolean deleteUser(Long id) {
        return this.removeById(id);
    }

    /**
     * Returns null when no row has the id; otherwise the row goes through convertToVO, which also
     * looks up the shop name.
     */
    @Override
    public UserVO getUserById(Long id) {
        UserDO userDO = userMapper.selectById(id);
        if (userDO == null) {
            return null;
        }
        return convertToVO(userDO);
    }

    /**
     * Returns every non-deleted user; convertToVO makes one shop lookup per user that has a
     * positive shop id.
     */
    @Override
    public List<UserVO> listAllUsers() {
        List<UserDO> userDOs = userMapper.selectList(
                Wrappers.<UserDO>lambdaQuery().eq(UserDO::getIsDelete, 0));
        return userDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }

    /**
     * Same as listAllUsers but also filtered by shop id; a null shopId is passed straight into the
     * equality condition.
     */
    @Override
    public List<UserVO> listUsersByShopId(Long shopId) {
        List<UserDO> userDOs = userMapper.selectList(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getIsDelete, 0)
                        .eq(UserDO::getShopId, shopId));
        return userDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }

    /**
     * Returns non-deleted users with the given type value.
     */
    @Override
    public List<UserVO> listUsersByType(Integer type) {
        List<UserDO> userDOs = userMapper.selectList(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getIsDelete, 0)
                        .eq(UserDO::getType, type));
        return userDOs.stream().map(this::convertToVO).collect(Collectors.toList());
    }

    /**
     * Matches on account only; unlike the list methods it adds no isDelete condition.
     */
    @Override
    public UserVO getUserByAccount(String account) {
        UserDO userDO = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery().eq(UserDO::getAccount, account));
        if (userDO == null) {
            return null;
        }
        return convertToVO(userDO);
    }

    /**
     * 将UserDO转换为UserVO
     */
    private UserVO convertToVO(UserDO userDO) {
        UserVO userVO = new UserVO();
        userVO.setId(userDO.getId());
        userVO.setShopId(userDO.getShopId());
        // 查询店铺名称
        if (userDO.getShopId() != null && userDO.getShopId() > 0) {
            ShopVO shopVO = shopService.getShopById(userDO.getShopId());
            if (shopVO != null) {
                userVO.setShopName(shopVO.getShopName());
            }
        }
        userVO.setNickname(userDO.getNickname());
        userVO.setAccount(userDO.getAccount());
        userVO.setPhone(userDO.getPhone());
        // 未设置头像时使用默认头像
        String defaultAvatar = "https://cube.elemecdn.com/3/7c/3ea6beec64369c2642b92c6726f1epng.png";
        userVO.setAvatar(
                userDO.getAvatar() != null && !userDO.getAvatar().isEmpty() ? userDO.getAvatar() : defaultAvatar);
        userVO.setSignature(userDO.getSignature());
        userVO.setLevel(userDO.getLevel());
        userVO.setType(userDO.getType());
        userVO.setVipId(userDO.getVipId());
        userVO.setCreateTime(userDO.getCreateTime());
        userVO.setUpdateTime(userDO.getUpdateTime());
        userVO.setStatus(userDO.getStatus() != null ? userDO.getStatus() : 1); // 默认启用
        return userVO;
    }

    /**
     * Password login: look up by account, reject unavailable users, reject accounts still holding
     * the no-password marker, check the password, bind a shop if none is bound, then issue both
     * tokens.
     */
    @Override
    public LoginResponseVO login(
            LoginRequestDTO loginRequestDTO) {
        // 根据账号查询用户
        UserDO userDO = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getAccount, loginRequestDTO.getAccount()));

        // Also covers an unknown account, since a null user throws the same not-found error.
        assertUserAvailable(userDO);

        // 检查用户是否为未设置密码状态（验证码注册后的用户）
        if ("$2a$10$EixZaYVK1fsbw1ZfbX3OXePaWxn96p36WQoeG6Lruj3vjPGga31lW".equals(userDO.getPassword())) {
            throw new RuntimeException("请使用手机号验证码登录，并在个人中心设置密码");
        }

        // 验证密码（BCrypt比对）
        if (!passwordEncoder.matches(loginRequestDTO.getPassword(), userDO.getPassword())) {
            throw new RuntimeException("密码错误");
        }

        // 首次登录需要选择店铺
        if (userDO.getShopId() == null || userDO.getShopId() == 0) {
            if (loginRequestDTO.getShopId() == null || loginRequestDTO.getShopId() == 0) {
                throw new RuntimeException("请选择店铺");
            }
            // 绑定店铺
            userDO.setShopId(loginRequestDTO.getShopId());
            userDO.setUpdateTime(LocalDateTime.now());
            userMapper.updateById(userDO);
        }

        // 生成访问Token
        String accessToken = jwtUtil.generateAccessToken(userDO.getId(), userDO.getAccount());
        // 生成刷新Token
        String refreshToken = jwtUtil.generateRefreshToken(userDO.getId(), userDO.getAccount());

        // 构建响应
        LoginResponseVO responseVO = new LoginResponseVO();
        responseVO.setAccessToken(accessToken);
        responseVO.setRefreshToken(refreshToken);

        // 构建用户信息
        LoginResponseVO.UserInfo userInfo = new LoginResponseVO.UserInfo();
        userInfo.setId(userDO.getId());
        userInfo.setAccount(userDO.getAccount());
        userInfo.setNickname(userDO.getNickname());
        userInfo.setType(userDO.getType());
        userInfo.setShopId(userDO.getShopId());
        userInfo.setCreateTime(userDO.getCreateTime());

        responseVO.setUserInfo(userInfo);
        return responseVO;
    }

    /**
     * Phone-code login: verify the code, then either create a type 0 user for an unknown number or
     * check the existing user and bind a shop if needed, then issue tokens. The response tells the
     * client whether a password still has to be set.
     */
    @Override
    public LoginResponseVO phoneLogin(
            PhoneLoginRequestDTO phoneLoginRequestDTO) {
        // 1. 验证验证码
        boolean verifyResult = verificationCodeService.verifyCode(
                phoneLoginRequestDTO.getPhone(),
                phoneLoginRequestDTO.getVerificationCode());
        if (!verifyResult) {
            throw new RuntimeException("验证码错误或已过期");
        }

        // 2. 根据手机号查询用户
        UserDO userDO = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getPhone, phoneLoginRequestDTO.getPhone())
                        .eq(UserDO::getIsDelete, 0));

        // 3. 如果用户不存在，首次登录需要选择店铺
        if (userDO == null) {
            // A new user can only be created with a non-zero shop id, because registerByPhone
            // stores the shop directly.
            if (phoneLoginRequestDTO.getShopId() == null || phoneLoginRequestDTO.getShopId() == 0) {
                throw new RuntimeException("首次登录需要选择店铺");
            }
            // 创建新用户
            userDO = registerByPhone(phoneLoginRequestDTO.getPhone(), phoneLoginRequestDTO.getShopId());
        } else {
            // Only existing users are checked here; a freshly registered user is always enabled
            // and not deleted.
            assertUserAvailable(userDO);

            // 4. 如果用户存在但未绑定店铺，需要选择
            if (userDO.getShopId() == null || userDO.getShopId() == 0) {
                if (phoneLoginRequestDTO.getShopId() == null || phoneLoginRequestDTO.getShopId() == 0) {
                    throw new RuntimeException("请选择店铺");
                }
                userDO.setShopId(phoneLoginRequestDTO.getShopId());
                userDO.setUpdateTime(LocalDateTime.now());
                userMapper.updateById(userDO);
            }
        }

        // 5. 生成访问Token
        String accessToken = jwtUtil.generateAccessToken(userDO.getId(), userDO.getAccount());
        // 6. 生成刷新Token
        String refreshToken = jwtUtil.generateRefreshToken(userDO.getId(), userDO.getAccount());

        // 7. 构建响应
        LoginResponseVO responseVO = new LoginResponseVO();
        responseVO.setAccessToken(accessToken);
        responseVO.setRefreshToken(refreshToken);

        // 8. 构建用户信息
        LoginResponseVO.UserInfo userInfo = new LoginResponseVO.UserInfo();
        userInfo.setId(userDO.getId());
        userInfo.setAccount(userDO.getAccount());
        userInfo.setNickname(userDO.getNickname());
        userInfo.setType(userDO.getType());
        userInfo.setShopId(userDO.getShopId());
        userInfo.setCreateTime(userDO.getCreateTime());

        responseVO.setUserInfo(userInfo);

        // 标记是否需要设置密码
        responseVO.setNeedSetPassword(
                "$2a$10$EixZaYVK1fsbw1ZfbX3OXePaWxn96p36WQoeG6Lruj3vjPGga31lW".equals(userDO.getPassword()));

        return responseVO;
    }

    /**
     * 通过手机号注册用户（验证码登录，密码为未设置标记）
     */
    private UserDO registerByPhone(String phone, Long shopId) {
        UserDO userDO = new UserDO();
        userDO.setAccount(phone); // 使用手机号作为账号
        userDO.setPhone(phone);
        userDO.setPhoneVerified(1); // 已验证
        // Takes the characters from index 7 on, e.g. 13812345678 gives the nickname suffix
        // 2345678. The phone must have at least 7 characters or substring throws.
        userDO.setNickname("用户" + phone.substring(7)); // 默认昵称
        userDO.setType(0); // 普通用户（type=0）
        userDO.setLevel(VIP_LEVEL_NORMAL); // 普通等级
        userDO.setVipId(0L); // 从未购买VIP
        userDO.setShopId(shopId);
        userDO.setIsDelete(0);
        userDO.setStatus(1);
        userDO.setCreateTime(LocalDateTime.now());
        userDO.setUpdateTime(LocalDateTime.now());

        // 未设置密码标记：用户只能通过手机号验证码登录，直到设置密码
        userDO.setPassword("$2a$10$EixZaYVK1fsbw1ZfbX3OXePaWxn96p36WQoeG6Lruj3vjPGga31lW");

        userMapper.insert(userDO);
        // Type 0 maps to an empty default list, so for a new user this only ensures the
        // definitions exist and adds no assignments.
        syncDefaultPermissions(userDO.getId(), userDO.getType());
        return userDO;
    }

    /**
     * Admin login: same credential checks as login, then only types 2 and up are allowed. It syncs
     * default permissions on every login, resolves the shop through resolveAdminLoginShopId and
     * stores it if it changed. All writes share one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public LoginResponseVO adminLogin(
            LoginRequestDTO loginRequestDTO) {
        UserDO userDO = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getAccount, loginRequestDTO.getAccount()));

        assertUserAvailable(userDO);

        if ("$2a$10$EixZaYVK1fsbw1ZfbX3OXePaWxn96p36WQoeG6Lruj3vjPGga31lW".equals(userDO.getPassword())) {
            throw new RuntimeException("请使用手机号验证码登录，并在个人中心设置密码");
        }

        if (!passwordEncoder.matches(loginRequestDTO.getPassword(), userDO.getPassword())) {
            throw new RuntimeException("密码错误");
        }

        // 仅type>=2的用户可以登录后台
        Integer userType = userDO.getType();
        if (userType == null || userType < 2) {
            throw new RuntimeException("您没有后台管理权限");
        }

        // Runs before the shop is resolved, so edits to the default code lists reach an admin user
        // the next time they log in, including removal of managed codes no longer in their type's
        // list.
        syncDefaultPermissions(userDO.getId(), userType);

        Long resolvedShopId = resolveAdminLoginShopId(userDO, loginRequestDTO.getShopId());
        Long currentShopId = normalizeShopId(userDO.getShopId());
        // Compares normalized values, so a stored 0 and a resolved null count as equal and trigger
        // no write.
        if (!Objects.equals(resolvedShopId, currentShopId)) {
            userDO.setShopId(resolvedShopId);
            userDO.setUpdateTime(LocalDateTime.now());
            userMapper.updateById(userDO);
        }

        String accessToken = jwtUtil.generateAccessToken(userDO.getId(), userDO.getAccount());
        String refreshToken = jwtUtil.generateRefreshToken(userDO.getId(), userDO.getAccount());

        LoginResponseVO responseVO = new LoginResponseVO();
        responseVO.setAccessToken(accessToken);
        responseVO.setRefreshToken(refreshToken);

        LoginResponseVO.UserInfo userInfo = new LoginResponseVO.UserInfo();
        userInfo.setId(userDO.getId());
        userInfo.setAccount(userDO.getAccount());
        userInfo.setNickname(userDO.getNickname());
        userInfo.setType(userDO.getType());
        // Reports the resolved shop, which is null for a type 4 user when no shops exist.
        userInfo.setShopId(resolvedShopId);
        userInfo.setCreateTime(userDO.getCreateTime());

        responseVO.setUserInfo(userInfo);
        return responseVO;
    }

    /**
     * Picks the shop for an admin login. Type 4 with no shops gets null. Otherwise the requested
     * id must be positive and resolve to a shop. Type 4 may then use any shop, an unbound user
     * adopts the requested one, and a bound user must request its own. Example: a type 2 user
     * bound to shop 5 who asks for shop 7 is refused.
     */
    private Long resolveAdminLoginShopId(UserDO userDO, Long requestedShopId) {
        if (Integer.valueOf(4).equals(userDO.getType()) && !hasAnyShop()) {
            return null;
        }

        if (requestedShopId == null || requestedShopId <= 0) {
            throw new RuntimeException("请选择登录店铺");
        }

        ShopVO shopVO = shopService.getShopById(requestedShopId);
        if (shopVO == null) {
            throw new RuntimeException("所选店铺不存在或已失效");
        }

        if (Integer.valueOf(4).equals(userDO.getType())) {
            return requestedShopId;
        }

        Long boundShopId = normalizeShopId(userDO.getShopId());
        if (boundShopId == null) {
            return requestedShopId;
        }

        if (!boundShopId.equals(requestedShopId)) {
            throw new RuntimeException("当前账号只能选择所属店铺登录");
        }

        return boundShopId;
    }

    /**
     * Loads the full shop list only to test whether it is empty.
     */
    private boolean hasAnyShop() {
        return !shopService.listAllShops().isEmpty();
    }

    /**
     * Treats null, 0 and negatives as unbound: 0 and -3 give null, while 8 gives 8.
     */
    private Long normalizeShopId(Long shopId) {
        return shopId == null || shopId <= 0 ? null : shopId;
    }

    /**
     * Registration with a password: verify the code, refuse an account name that is already used,
     * refuse a phone held by a non-deleted user, then insert a type 0 user and assign defaults.
     */
    @Override
    public boolean register(RegisterRequestDTO registerRequestDTO) {
        // 1. 验证验证码
        boolean verifyResult = verificationCodeService.verifyCode(
                registerRequestDTO.getPhone(),
                registerRequestDTO.getVerificationCode());
        if (!verifyResult) {
            throw new RuntimeException("验证码错误或已过期");
        }

        // 2. 检查账号是否已存在（包括已注销的账号）
        UserDO existingUser = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getAccount, registerRequestDTO.getAccount()));
        // This lookup has no isDelete condition, so a soft-deleted account's name stays blocked
        // and the caller is pointed to phone-code login.
        if (existingUser != null) {
            // 如果用户存在且未被删除
            if (existingUser.getIsDelete() == 0) {
                throw new RuntimeException("账号已存在");
            }
            // 如果用户已被注销（is_delete=1）
            else {
                // 提示用户可以使用验证码登录
                throw new RuntimeException("该账号已被注销，请使用手机号验证码登录");
            }
        }

        // 3. 检查手机号是否已被使用
        UserDO existingPhoneUser = userMapper.selectOne(
                Wrappers.<UserDO>lambdaQuery()
                        .eq(UserDO::getPhone, registerRequestDTO.getPhone())
                        .eq(UserDO::getIsDelete, 0));
        if (existingPhoneUser != null) {
            throw new RuntimeException("该手机号已被注册");
        }

        // 4. 创建新用户
        UserDO userDO = new UserDO();
        // Unlike createUser, the shop id is stored as given, without validateAndNormalizeShopId or
        // the phone format check.
        userDO.setShopId(registerRequestDTO.getShopId());
        userDO.setAccount(registerRequestDTO.getAccount());
        // 使用BCrypt加密密码
        userDO.setPassword(passwordEncoder.encode(registerRequestDTO.getPassword()));
        userDO.setNickname(registerRequestDTO.getNickname());
        userDO.setPhone(registerRequestDTO.getPhone());
        userDO.setPhoneVerified(1); // 已验证
        userDO.setType(0); // 普通用户
        userDO.setLevel(VIP_LEVEL_NORMAL); // 普通等级
        userDO.setVipId(0L); // 从未购买VIP
        // Status is not set here; assertUserAvailable and convertToVO both treat a null status as
        // enabled.
        userDO.setIsDelete(0);
        userDO.setCreateTime(LocalDateTime.now());
        userDO.setUpdateTime(LocalDateTime.now());

        userMapper.insert(userDO);
        assignDefaultPermissions(userDO.getId(), userDO.getType());
        return true;
    }

    /**
     * Refresh flow: the token must be valid and of refresh type; the user it names must still
     * exist, not be deleted and be enabled. Both tokens are reissued.
     */
    @Override
    public LoginResponseVO refreshToken(String refreshToken) {
        // 验证刷新Token是否有效
        if (!jwtUtil.validateToken(refreshToken)) {
            throw new RuntimeException("刷新Token无效或已过期");
        }

        // 验证Token类型
        if (!jwtUtil.isRefreshToken(refreshToken)) {
            throw new RuntimeException("Token类型错误");
        }

        // 从刷新Token中获取用户信息
        Long userId = jwtUtil.getUserIdFromToken(refreshToken);
        // The account put into the new tokens comes from the old token, not from the current row.
        String account = jwtUtil.getAccountFromToken(refreshToken);

        // 查询用户信息
        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);

        // 生成新的访问Token
        String newAccessToken = jwtUtil.generateAccessToken(userId, account);
        // 生成新的刷新Token
        String newRefreshToken = jwtUtil.generateRefreshToken(userId, account);

        // 构建响应
        LoginResponseVO responseVO = new LoginResponseVO();
        responseVO.setAccessToken(newAccessToken);
        responseVO.setRefreshToken(newRefreshToken);

        // 构建用户信息
        LoginResponseVO.UserInfo userInfo = new LoginResponseVO.UserInfo();
        userInfo.setId(userDO.getId());
        userInfo.setAccount(userDO.getAccount());
        userInfo.setNickname(userDO.getNickname());
        userInfo.setType(userDO.getType());
        userInfo.setShopId(userDO.getShopId());
        userInfo.setCreateTime(userDO.getCreateTime());

        responseVO.setUserInfo(userInfo);
        return responseVO;
    }

    @Override
    public boolean logout() {
        // 对于JWT的无状态身份验证，服务器端不需要做任何操作
        return true;
    }

    @Override
    public UserVO getCurrentUserInfo() {
        // 未实现，始终返回null
        return null;
    }

    /**
     * Self-service edit limited to nickname, avatar and signature. After a successful update the
     * default permissions are resynced for the user's current type.
     */
    @Override
    public boolean updateCurrentUserInfo(Long userId, UserDTO userDTO) {
        // 根据userId查询当前用户
        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);

        // 只更新个人基本信息（昵称、头像、签名）
        if (userDTO.getNickname() != null) {
            userDO.setNickname(userDTO.getNickname());
        }
        if (userDTO.getAvatar() != null) {
            // 如果传入空字符串，恢复默认头像
            if (userDTO.getAvatar().isEmpty()) {
                userDO.setAvatar(null); // 清空自定义头像，展示时使用默认头像
            } else {
                userDO.setAvatar(userDTO.getAvatar());
            }
        }
        if (userDTO.getSignature() != null) {
            userDO.setSignature(userDTO.getSignature());
        }

        userDO.setUpdateTime(LocalDateTime.now());
        boolean updated = userMapper.updateById(userDO) > 0;
        if (updated) {
            syncDefaultPermissions(userDO.getId(), userDO.getType());
        }
        return updated;
    }

    /**
     * Binds a phone after checking that the user is available, the code is valid for that phone,
     * and no other non-deleted user holds the number.
     */
    @Override
    public boolean bindPhone(Long userId, BindPhoneRequestDTO bindPhoneRequestDTO) {
        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);

        validateVerificationCode(bindPhoneRequestDTO.getPhone(), bindPhoneRequestDTO.getVerificationCode());
        ensurePhoneNotUsed(bindPhoneRequestDTO.getPhone(), userId);

        userDO.setPhone(bindPhoneRequestDTO.getPhone());
        userDO.setPhoneVerified(1);
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Stores the email and marks it verified; only the row's existence is checked.
     */
    @Override
    public boolean bindEmail(Long userId, BindEmailRequestDTO bindEmailRequestDTO) {
        UserDO userDO = userMapper.selectById(userId);
        if (userDO == null) {
            throw new RuntimeException("用户不存在");
        }

        userDO.setEmail(bindEmailRequestDTO.getEmail());
        userDO.setEmailVerified(1);
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Resets another user's password to the fixed value 888888, only when the caller's type is
     * strictly greater than the target's. Example: type 4 may reset type 2, but type 2 may not
     * reset type 2.
     */
    @Override
    public boolean resetPassword(Long targetUserId, Long currentUserId) {
        // 获取目标用户信息
        UserDO targetUser = userMapper.selectById(targetUserId);
        if (targetUser == null) {
            throw new RuntimeException("目标用户不存在");
        }

        // 获取当前用户信息
        UserDO currentUser = userMapper.selectById(currentUserId);
        if (currentUser == null) {
            throw new RuntimeException("当前用户不存在");
        }

        // 权限验证：当前用户的type必须大于目标用户的type
        Integer currentUserType = currentUser.getType();
        Integer targetUserType = targetUser.getType();

        // Both types must be set, because comparing null Integers would fail on unboxing.
        if (currentUserType == null || targetUserType == null) {
            throw new RuntimeException("用户类型错误");
        }

        if (currentUserType <= targetUserType) {
            throw new RuntimeException("权限不足，只能重置比自己级别低的用户密码");
        }

        // 重置密码为888888
        targetUser.setPassword(passwordEncoder.encode("888888")); // 加密密码
        targetUser.setUpdateTime(LocalDateTime.now());

        return userMapper.updateById(targetUser) > 0;
    }

    /**
     * Pages non-deleted users with optional keyword, shop and type filters, newest first. The page
     * and size values are echoed back unchanged in the result.
     */
    @Override
    public PageResultVO<UserVO> pageUsers(Integer page, Integer size, String keyword,
            Long shopId, Integer type) {
        // 构建分页对象
        Page<UserDO> pageParam = new Page<>(page,
                size);

        // 构建查询条件
        LambdaQueryWrapper<UserDO> wrapper = Wrappers
                .lambdaQuery(UserDO.class);

        // 未删除
        wrapper.eq(UserDO::getIsDelete, 0);

        // 关键字搜索（账号、昵称、手机号）
        if (StringUtils.hasText(keyword)) {
            // Wrapping the three LIKE conditions in and() keeps them in parentheses, so the OR
            // terms cannot bypass the isDelete and shop filters.
            wrapper.and(w -> w.like(UserDO::getAccount, keyword)
                    .or()
                    .like(UserDO::getNickname, keyword)
                    .or()
                    .like(UserDO::getPhone, keyword));
        }

        // 店铺ID过滤
        if (shopId != null && shopId > 0) {
            // A shop id of 0 or below applies no shop filter rather than matching unbound users.
            wrapper.eq(UserDO::getShopId, shopId);
        }

        // 用户类型过滤
        if (type != null) {
            wrapper.eq(UserDO::getType, type);
        }

        // 按创建时间降序
        wrapper.orderByDesc(UserDO::getCreateTime);

        // 执行分页查询
        Page<UserDO> userPage = userMapper.selectPage(pageParam,
                wrapper);

        // 转换为VO
        PageResultVO<UserVO> result = new PageResultVO<>();
        result.setList(userPage.getRecords().stream()
                .map(this::convertToVO)
                .collect(Collectors.toList()));
        result.setTotal(userPage.getTotal());
        result.setPage(page);
        result.setSize(size);

        return result;
    }

    /**
     * Stores any status value. Only 1 counts as enabled in assertUserAvailable, while a null
     * status also passes that check.
     */
    @Override
    public boolean updateUserStatus(Long id, Integer status) {
        UserDO userDO = userMapper.selectById(id);
        if (userDO == null) {
            return false;
        }

        userDO.setStatus(status);
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Stores the URL as given; an empty string is later shown as the default avatar by
     * convertToVO.
     */
    @Override
    public boolean updateUserAvatar(Long userId, String avatarUrl) {
        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);

        userDO.setAvatar(avatarUrl);
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * The code is checked against the phone already on the account, not a number the caller
     * supplies, so an account without a phone cannot change its password this way.
     */
    @Override
    public boolean updatePassword(Long userId, String password, String verificationCode) {
        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);
        if (!StringUtils.hasText(userDO.getPhone())) {
            throw new RuntimeException("请先绑定手机号");
        }

        validateVerificationCode(userDO.getPhone(), verificationCode);

        // 更新密码
        userDO.setPassword(passwordEncoder.encode(password)); // 加密密码
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Moves the account to a new phone. The stored phone must equal oldPhone, and the code is
     * verified against the new number before the uniqueness check.
     */
    @Override
    public boolean updatePhone(Long userId, UpdatePhoneRequestDTO updatePhoneDTO) {
        String oldPhone = updatePhoneDTO.getOldPhone();
        String newPhone = updatePhoneDTO.getNewPhone();
        String verificationCode = updatePhoneDTO.getVerificationCode();

        UserDO userDO = userMapper.selectById(userId);
        assertUserAvailable(userDO);

        // 验证原手机号是否匹配
        if (!StringUtils.hasText(userDO.getPhone())) {
            throw new RuntimeException("当前账号未绑定手机号");
        }

        if (!userDO.getPhone().equals(oldPhone)) {
            throw new RuntimeException("原手机号不匹配");
        }

        // 验证新手机号的验证码
        validateVerificationCode(newPhone, verificationCode);

        // 检查新手机号是否已被其他用户使用
        ensurePhoneNotUsed(newPhone, userId);

        // 更新手机号
        userDO.setPhone(newPhone);
        userDO.setPhoneVerified(1); // 新手机号已验证
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Resets the password of the non-deleted user holding the phone. The code is verified before
     * the lookup, so an invalid code fails first even for an unknown number.
     */
    @Override
    public boolean resetPasswordByPhone(ResetPasswordRequestDTO resetPasswordRequestDTO) {
        String phone = resetPasswordRequestDTO.getPhone();
        String verificationCode = resetPasswordRequestDTO.getVerificationCode();
        String newPassword = resetPasswordRequestDTO.getNewPassword();

        validateVerificationCode(phone, verificationCode);

        // 根据手机号查询用户
        LambdaQueryWrapper<UserDO> wrapper = Wrappers.lambdaQuery(UserDO.class);
        wrapper.eq(UserDO::getPhone, phone);
        wrapper.eq(UserDO::getIsDelete, 0);
        UserDO userDO = userMapper.selectOne(wrapper);
        if (userDO == null) {
            throw new RuntimeException("未绑定手机号，请联系店员");
        }
        // Repeats the status rule of assertUserAvailable: null counts as enabled and any value
        // other than 1 is refused.
        if (userDO.getStatus() != null && !Integer.valueOf(1).equals(userDO.getStatus())) {
            throw new RuntimeException("账号已被禁用");
        }

        // 重置密码
        userDO.setPassword(passwordEncoder.encode(newPassword));
        userDO.setUpdateTime(LocalDateTime.now());
        return userMapper.updateById(userDO) > 0;
    }

    /**
     * Shared guard: a null or soft-deleted user gives the not-found error, and a non-null status
     * other than 1 gives the disabled error.
     */
    private void assertUserAvailable(UserDO userDO) {
        if (userDO == null || Integer.valueOf(1).equals(userDO.getIsDelete())) {
            throw new RuntimeException("用户不存在");
        }
        if (userDO.getStatus() != null && !Integer.valueOf(1).equals(userDO.getStatus())) {
            throw new RuntimeException("账号已被禁用");
        }
    }

    /**
     * Blank inputs are rejected before the verification service is called, so that service never
     * sees an empty phone or code.
     */
    private void validateVerificationCode(String phone, String verificationCode) {
        if (!StringUtils.hasText(phone) || !StringUtils.hasText(verificationCode)) {
            throw new RuntimeException("验证码不能为空");
        }
        if (!verificationCodeService.verifyCode(phone, verificationCode)) {
            throw new RuntimeException("验证码错误或已过期");
        }
    }

    /**
     * Null or non-positive ids return null (unbound); a positive id must resolve through
     * shopService or the call throws.
     */
    private Long validateAndNormalizeShopId(Long shopId) {
        Long normalizedShopId = normalizeShopId(shopId);
        if (normalizedShopId == null) {
            return null;
        }
        if (shopService.getShopById(normalizedShopId) == null) {
            throw new RuntimeException("所属店铺不存在或已失效");
        }
        return normalizedShopId;
    }

    /**
     * Trims the phone first, e.g. " 13812345678 " becomes "13812345678". A blank value throws when
     * required and otherwise returns null. Numbers containing the deleted marker are returned
     * without checks; all others must match PHONE_REGEX and be unused.
     */
    private String validateUserPhone(String phone, Long currentUserId, boolean required) {
        String normalizedPhone = phone == null ? null : phone.trim();
        if (!StringUtils.hasText(normalizedPhone)) {
            if (required) {
                throw new RuntimeException("手机号不能为空");
            }
            return null;
        }
        if (isDeletedPlaceholderPhone(normalizedPhone)) {
            return normalizedPhone;
        }
        if (!normalizedPhone.matches(PHONE_REGEX)) {
            throw new RuntimeException("手机号格式不正确");
        }
        ensurePhoneNotUsed(normalizedPhone, currentUserId);
        return normalizedPhone;
    }

    /**
     * True for non-blank values that contain DELETED_PHONE_MARKER anywhere in the string.
     */
    private boolean isDeletedPlaceholderPhone(String phone) {
        return StringUtils.hasText(phone) && phone.contains(DELETED_PHONE_MARKER);
    }

    /**
     * Throws if a non-deleted user other than currentUserId holds the phone. With a null
     * currentUserId every matching user counts, including the caller's own row.
     */
    private void ensurePhoneNotUsed(String phone, Long currentUserId) {
        LambdaQueryWrapper<UserDO> wrapper = Wrappers.<UserDO>lambdaQuery()
                .eq(UserDO::getPhone, phone)
                .eq(UserDO::getIsDelete, 0);
        if (currentUserId != null) {
            wrapper.ne(UserDO::getId, currentUserId);
        }
        if (userMapper.selectOne(wrapper) != null) {
            throw new RuntimeException("手机号已被使用");
        }
    }

}
