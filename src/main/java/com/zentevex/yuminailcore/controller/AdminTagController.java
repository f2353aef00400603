/*
 * Admin endpoints for tags, each confined to the caller's shop through AdminScopeHelper. Every
 * handler first resolves the current user from the request, then either rewrites the tag's shopId
 * to the scope the helper allows (create, list) or loads the stored tag and checks its shop before
 * acting (update, delete, get). TagService does the actual persistence. A missing tag on update or
 * delete comes back as a successful Result carrying false rather than as an error.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.TagDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.TagVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

// 标签接口控制器
@RestController
@RequestMapping({"/admin/tag"})
public class AdminTagController {

  private final TagService tagService;
  private final AdminScopeHelper adminScopeHelper;

  @PostMapping({"/create"})
  @RequirePermission("tag:create")
  public Result<Long> createTag(HttpServletRequest request, @RequestBody TagDTO tagDTO) {
    // 创建标签接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // The shopId sent by the client is only a request: whatever resolveShopScope returns replaces
    // it before the service sees the DTO.
    tagDTO.setShopId(adminScopeHelper.resolveShopScope(currentUser, tagDTO.getShopId()));
    Long id = tagService.createTag(tagDTO);
    return Result.success(id);
  }

  @PutMapping({"/update/{id}"})
  @RequirePermission("tag:edit")
  public Result<Boolean> updateTag(HttpServletRequest request,
                                   @PathVariable Long id,
                                   @RequestBody TagDTO tagDTO) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // The tag is loaded first so that access is checked against its stored shop, not the shop
    // named in the request body.
    TagVO tagVO = tagService.getTagById(id);
    if (tagVO == null) {
      return Result.success(false);
    }
    adminScopeHelper.ensureShopAccessible(currentUser, tagVO.getShopId(), "无权编辑其他店铺标签");
    // A body without shopId keeps the tag's current shop. For example, with a null body shopId and
    // a stored shop of 7, the value 7 is passed to resolveShopScope, so the scope rule still
    // applies when the shop is not being changed.
    Long targetShopId = tagDTO.getShopId() != null ? tagDTO.getShopId() : tagVO.getShopId();
    tagDTO.setShopId(adminScopeHelper.resolveShopScope(currentUser, targetShopId));
    boolean success = tagService.updateTag(id, tagDTO);
    return Result.success(success);
  }

  @DeleteMapping({"/delete/{id}"})
  @RequirePermission("tag:delete")
  public Result<Boolean> deleteTag(HttpServletRequest request, @PathVariable Long id) {
    // 删除标签接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    TagVO tagVO = tagService.getTagById(id);
    if (tagVO == null) {
      return Result.success(false);
    }
    adminScopeHelper.ensureShopAccessible(currentUser, tagVO.getShopId(), "无权删除其他店铺标签");
    boolean success = tagService.deleteTag(id);
    return Result.success(success);
  }

  @GetMapping({"/get/{id}"})
  @RequirePermission("tag:view")
  public Result<TagVO> getTagById(HttpServletRequest request, @PathVariable Long id) {
    // 获取标签接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    TagVO tagVO = tagService.getTagById(id);
    // A missing tag skips the access check and is returned as a successful Result with null data.
    if (tagVO != null) {
      adminScopeHelper.ensureShopAccessible(currentUser, tagVO.getShopId(), "无权查看其他店铺标签");
    }
    return Result.success(tagVO);
  }

  @GetMapping({"/list/all"})
  @RequirePermission("tag:view")
  public Result<List<TagVO>> listAllTags(HttpServletRequest request) {
    // 获取所有标签接口
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // Passing null asks for the caller's default scope. A null result is treated below as no shop
    // restriction, so every tag is listed.
    Long shopId = adminScopeHelper.resolveShopScope(currentUser, null);
    List<TagVO> tagVOs = shopId == null ? tagService.listAllTags() : tagService.listTagsByShopId(shopId);
    return Result.success(tagVOs);
  }

  @GetMapping({"/list/by-shop/{shopId}"})
  @RequirePermission("tag:view")
  public Result<List<TagVO>> listTagsByShopId(HttpServletRequest request, @PathVariable Long shopId) {
    UserDO currentUser = adminScopeHelper.getCurrentUser(request);
    // The path shopId is replaced by the scoped value, so the path value alone does not decide
    // which shop is listed.
    shopId = adminScopeHelper.resolveShopScope(currentUser, shopId);
    List<TagVO> tagVOs = tagService.listTagsByShopId(shopId);
    return Result.success(tagVOs);
  }

  public AdminTagController(final TagService tagService, final AdminScopeHelper adminScopeHelper) {
    this.tagService = tagService;
    this.adminScopeHelper = adminScopeHelper;
  }
}
