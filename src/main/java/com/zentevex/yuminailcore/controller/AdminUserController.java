/*
 * Admin endpoints for user accounts, covering login, paging, create/update/status/password/delete,
 * and asset, balance and VIP operations delegated to UserAssetService. Apart from login and /info,
 * each handler gets the current user from AdminScopeHelper and, before acting on an existing user,
 * loads that user and checks that the caller may reach the user's shop. Non-platform admins always
 * have the DTO shopId overwritten with their managed shop. Missing targets in the plain CRUD
 * handlers return success(false), while the asset handlers go through requireAccessibleUser, which
 * throws instead.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.AdminUserBalanceChangeDTO;
import com.zentevex.yuminailcore.dto.AdminUserVipOverrideDTO;
import com.zentevex.yuminailcore.dto.LoginRequestDTO;
import com.zentevex.yuminailcore.dto.UserDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.UserAssetService;
import com.zentevex.yuminailcore.service.UserService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.BalanceChangeDetailVO;
import com.zentevex.yuminailcore.vo.LoginResponseVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.UserAssetVO;
import com.zentevex.yuminailcore.vo.UserVO;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

// 用户接口控制器
@RestController
@RequestMapping({"/admin/user"})
public class AdminUserController {

  private final UserService userService;
  private final UserAssetService userAssetService;
  private final AdminScopeHelper adminScopeHelper;

  // Carries no @RequirePermission, because the caller has no session yet; the service builds the
  // login response.
  @PostMapping({"/login"})
  public Result<LoginResponseVO> login(@RequestBody LoginRequestDTO loginRequestDTO) {
    // 后台登录接口
    LoginResponseVO loginResponseVO = userService.adminLogin(loginRequestDTO);
    return Result.success(loginResponseVO);
  }

  @GetMapping({"/list"})
  @RequirePermission("user:view")
  public Result<PageResultVO<UserVO>> listUsers(HttpServletRequest request,
                                                @RequestParam(defaultValue = "1") Integer page,
                                                @RequestParam(defaultValue = "10") Integer size,
                                                @RequestParam(required = false) String keyword,
                                                @RequestParam(required = false) Long shopId,
                                                @RequestParam(required = false) Integer type) {
    // 分页查询用户接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // The optional shopId filter is replaced by the scoped value before paging, so keyword and
    // type filter only within that scope.
    shopId = adminScopeHelper.resolveShopScope(currentUser, shopId);

    PageResultVO<UserVO> result = userService.pageUsers(page, size, keyword, shopId, type);
    return Result.success(result);
  }

  @PostMapping({"/create"})
  @RequirePermission("user:create")
  public Result<Long> createUser(HttpServletRequest request, @RequestBody UserDTO userDTO) {
    // 创建新用户接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // The requested user type is checked before anything else, so a type the caller may not assign
    // stops the request before the shop is set or the user is created.
    adminScopeHelper.ensureAssignableUserType(currentUser, userDTO.getType());
    if (!adminScopeHelper.isPlatformAdmin(currentUser)) {
      // Non-platform admins cannot place a new user in another shop: any shopId in the body is
      // discarded in favour of their managed shop.
      userDTO.setShopId(adminScopeHelper.getManagedShopId(currentUser));
    }
    Long id = userService.createUser(userDTO);
    return Result.success(id);
  }

  @PutMapping({"/update/{id}"})
  @RequirePermission("user:edit")
  public Result<Boolean> updateUser(HttpServletRequest request, @PathVariable Long id,
      @RequestBody UserDTO userDTO) {
    // 更新用户信息接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = userService.getUserById(id);
    if (targetUser == null) {
      return Result.success(false);
    }
    // Access is judged by the target's stored shop, before the DTO's shop is rewritten below.
    adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权编辑其他店铺用户");
    // The type check runs only when the body changes the type, so an update without a type is
    // allowed regardless of what the caller may assign.
    if (userDTO.getType() != null) {
      adminScopeHelper.ensureAssignableUserType(currentUser, userDTO.getType());
    }
    if (!adminScopeHelper.isPlatformAdmin(currentUser)) {
      userDTO.setShopId(adminScopeHelper.getManagedShopId(currentUser));
    }
    boolean success = userService.updateUser(id, userDTO);
    return Result.success(success);
  }


  @PutMapping({"/status/{id}"})
  @RequirePermission("user:disable")
  public Result<Boolean> updateUserStatus(HttpServletRequest httpRequest,
                                          @PathVariable Long id,
                                          @RequestBody StatusRequest request) {
    // 更新用户状态接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(httpRequest);
    UserVO targetUser = userService.getUserById(id);
    if (targetUser == null) {
      return Result.success(false);
    }
    adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权变更其他店铺用户状态");
    // The status value is passed through unchecked; a null body status reaches the service as
    // null.
    boolean success = userService.updateUserStatus(id, request.getStatus());
    return Result.success(success);
  }


  @PostMapping({"/reset-password/{userId}"})
  @RequirePermission("user:reset_password")
  public Result<Boolean> resetPassword(HttpServletRequest request, @PathVariable Long userId) {
    // 重置用户密码接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = userService.getUserById(userId);
    if (targetUser == null) {
      return Result.success(false);
    }
    adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权重置其他店铺用户密码");
    // The operator's id is read from the userId request attribute, which something earlier in
    // request handling must set. The cast fails if it holds a value that is not a Long, and null
    // is passed on if the attribute is absent.
    Long currentUserId = (Long) request.getAttribute("userId");
    boolean success = userService.resetPassword(userId, currentUserId);
    return Result.success(success);
  }

  @DeleteMapping({"/delete/{id}"})
  @RequirePermission("user:delete")
  public Result<Boolean> deleteUser(HttpServletRequest request, @PathVariable Long id) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = userService.getUserById(id);
    if (targetUser == null) {
      return Result.success(false);
    }
    adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), "无权删除其他店铺用户");
    boolean success = userService.deleteUser(id);
    return Result.success(success);
  }

  @GetMapping({"/{id}/asset"})
  @RequirePermission("user:balance:view")
  public Result<UserAssetVO> getUserAsset(HttpServletRequest request, @PathVariable Long id) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // From here on, a missing user raises an exception through requireAccessibleUser instead of
    // returning false.
    UserVO targetUser = requireAccessibleUser(currentUser, id, "无权查看其他店铺用户资产");
    UserAssetVO assetVO = userAssetService.getUserAsset(targetUser.getId());
    return Result.success(assetVO);
  }

  @GetMapping({"/{id}/balance/history"})
  @RequirePermission("user:balance:view")
  public Result<List<BalanceChangeDetailVO>> getUserBalanceHistory(HttpServletRequest request,
                                                                   @PathVariable Long id) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = requireAccessibleUser(currentUser, id, "无权查看其他店铺用户余额流水");
    List<BalanceChangeDetailVO> history = userAssetService.listBalanceHistory(targetUser.getId());
    return Result.success(history);
  }

  @PostMapping({"/{id}/balance/change"})
  @RequirePermission("user:balance:manage")
  public Result<UserAssetVO> changeUserBalance(HttpServletRequest request,
                                               @PathVariable Long id,
                                               @RequestBody AdminUserBalanceChangeDTO balanceChangeDTO) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = requireAccessibleUser(currentUser, id, "无权调整其他店铺用户余额");
    // Both the acting admin's id and the target's id go to the service, so the change is recorded
    // against the operator.
    UserAssetVO assetVO = userAssetService.changeBalance(currentUser.getId(), targetUser.getId(), balanceChangeDTO);
    return Result.success(assetVO);
  }

  @PostMapping({"/{id}/vip/override"})
  @RequirePermission("user:vip:manage")
  public Result<UserAssetVO> overrideUserVip(HttpServletRequest request,
                                             @PathVariable Long id,
                                             @RequestBody AdminUserVipOverrideDTO vipOverrideDTO) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = requireAccessibleUser(currentUser, id, "无权调整其他店铺用户 VIP");
    UserAssetVO assetVO = userAssetService.overrideVip(currentUser.getId(), targetUser.getId(), vipOverrideDTO);
    return Result.success(assetVO);
  }

  @PostMapping({"/{id}/vip/recalculate"})
  @RequirePermission("user:vip:manage")
  public Result<UserAssetVO> recalculateUserVip(HttpServletRequest request, @PathVariable Long id) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    UserVO targetUser = requireAccessibleUser(currentUser, id, "无权重算其他店铺用户 VIP");
    UserAssetVO assetVO = userAssetService.recalculateVip(currentUser.getId(), targetUser.getId());
    return Result.success(assetVO);
  }

  @GetMapping({"/info"})
  public Result<UserVO> getUserInfo(HttpServletRequest request) {
    // 获取当前用户信息接口
    Long userId = (Long) request.getAttribute("userId");
    UserVO userVO = userService.getUserById(userId);
    return Result.success(userVO);
  }

  @GetMapping({"/list/all"})
  @RequirePermission("user:view")
  public Result<List<UserVO>> listAllUsers(HttpServletRequest request) {
    // 获取所有用户接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // Platform admins see every user; everyone else sees only users of their managed shop.
    List<UserVO> users = adminScopeHelper.isPlatformAdmin(currentUser)
        ? userService.listAllUsers()
        : userService.listUsersByShopId(adminScopeHelper.getManagedShopId(currentUser));
    return Result.success(users);
  }

  @GetMapping({"/list/artists"})
  @RequirePermission("user:view")
  public Result<List<UserVO>> listArtists(HttpServletRequest request,
      @RequestParam(required = false) Long shopId) {
    // 获取所有美甲师用户接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    shopId = adminScopeHelper.resolveShopScope(currentUser, shopId);

    // All users of type 3 are loaded and then filtered by shop in memory, so the service query
    // itself is never shop-scoped.
    List<UserVO> artists = userService.listUsersByType(3);
    if (shopId != null) {
      // A copy is needed because shopId is reassigned above and the lambda can only capture an
      // effectively final variable.
      Long resolvedShopId = shopId;
      artists = artists.stream()
          .filter(artist -> resolvedShopId.equals(artist.getShopId()))
          .collect(Collectors.toList());
    }
    return Result.success(artists);
  }

  // Shared by the asset, balance and VIP handlers: loads the target, throws a RuntimeException
  // when none exists, and applies the shop-access check with the caller-specific message.
  private UserVO requireAccessibleUser(UserDO currentUser, Long userId, String message) {
    UserVO targetUser = userService.getUserById(userId);
    if (targetUser == null) {
      throw new RuntimeException("目标用户不存在");
    }
    adminScopeHelper.ensureShopAccessible(currentUser, targetUser.getShopId(), message);
    return targetUser;
  }

  public AdminUserController(final UserService userService,
                             final UserAssetService userAssetService,
                             final AdminScopeHelper adminScopeHelper) {
    this.userService = userService;
    this.userAssetService = userAssetService;
    this.adminScopeHelper = adminScopeHelper;
  }

  // Request body for the status endpoint; only status is read.
  public static class StatusRequest {
    private Integer status;

    public Integer getStatus() {
      return this.status;
    }

    public void setStatus(final Integer status) {
      this.status = status;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      // Uses a pattern variable; canEqual below then lets a subclass refuse equality, so the check
      // holds in both directions.
      if (!(o instanceof StatusRequest other)) {
        return false;
      }
      if (!other.canEqual(this)) {
        return false;
      }
      final Object this$status = this.getStatus();
      final Object other$status = other.getStatus();
      if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
        return false;
      }
      return true;
    }

    protected boolean canEqual(final Object other) {
      return other instanceof StatusRequest;
    }

    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $status = this.getStatus();
      // Example: status 1 gives 1*59 + 1 = 60, and a null status gives 59 + 43 = 102, so null and
      // non-null statuses usually hash differently.
      result = result * PRIME + ($status == null ? 43 : $status.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "AdminUserController.StatusRequest(status=" + this.getStatus() + ")";
    }
  }
}
