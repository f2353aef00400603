/*
 * Maps tag create, update, delete, lookup and listing requests onto TagService and wraps each
 * result in Result.success. Most endpoints are marked with tag:* permission strings. The full tag
 * list carries none, so it differs from the by-shop list and the single-tag lookups, which need
 * tag:view. Boolean results from update and delete are returned as data, not turned into errors.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.TagDTO;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.vo.TagVO;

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
 * 标签管理控制器
 */
@RestController
@RequestMapping("/tag")
@RequiredArgsConstructor
public class TagController {

    /**
     * Injected through the Lombok-generated constructor and is the only collaborator, so every
     * endpoint's behaviour is decided by TagService.
     */
    private final TagService tagService;

    /**
     * 创建标签
     * @param tagDTO 标签数据传输对象
     * @return 新创建的标签ID
     */
    @PostMapping("/create")
    @RequirePermission("tag:create")
    public Result<Long> createTag(@RequestBody TagDTO tagDTO) {
        Long id = tagService.createTag(tagDTO);
        return Result.success(id);
    }

    /**
     * 更新标签信息
     * @param id 标签ID
     * @param tagDTO 标签数据传输对象
     * @return 是否更新成功
     */
    @PutMapping("/update/{id}")
    @RequirePermission("tag:edit")
    public Result<Boolean> updateTag(@PathVariable Long id, @RequestBody TagDTO tagDTO) {
        // A false from updateTag is still sent as a success Result carrying false, so callers must
        // check the data and not only the wrapper.
        boolean success = tagService.updateTag(id, tagDTO);
        return Result.success(success);
    }

    /**
     * 删除标签
     * @param id 标签ID
     * @return 是否删除成功
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("tag:delete")
    public Result<Boolean> deleteTag(@PathVariable Long id) {
        // Same pattern as update: the deletion outcome rides in the data field of a success
        // Result.
        boolean success = tagService.deleteTag(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取标签信息
     * @param id 标签ID
     * @return 标签信息
     */
    @GetMapping("/get/{id}")
    @RequirePermission("tag:view")
    public Result<TagVO> getTagById(@PathVariable Long id) {
        TagVO tagVO = tagService.getTagById(id);
        return Result.success(tagVO);
    }

    /**
     * 获取所有标签列表
     * @return 标签列表
     */
    @GetMapping("/list/all")
    public Result<List<TagVO>> listAllTags() {
        // This is the one read endpoint here without a tag:view marker, so the full list is
        // reachable under weaker conditions than a single tag by id.
        List<TagVO> tagVOs = tagService.listAllTags();
        return Result.success(tagVOs);
    }

    /**
     * 根据店铺ID获取标签列表
     * @param shopId 店铺ID
     * @return 标签列表
     */
    @GetMapping("/list/by-shop/{shopId}")
    @RequirePermission("tag:view")
    public Result<List<TagVO>> listTagsByShopId(@PathVariable Long shopId) {
        // Filtering by shop is done by the service; an unknown shopId reaches it unchanged and
        // whatever list it returns is wrapped as is.
        List<TagVO> tagVOs = tagService.listTagsByShopId(shopId);
        return Result.success(tagVOs);
    }

    /**
     * 根据标签名称获取标签
     * @param tagName 标签名称
     * @return 标签信息
     */
    @GetMapping("/get/tagName/{tagName}")
    @RequirePermission("tag:view")
    public Result<TagVO> getTagByTagName(@PathVariable String tagName) {
        // The tag name is one path segment, so names containing '/' cannot be looked up through
        // this route.
        TagVO tagVO = tagService.getTagByTagName(tagName);
        return Result.success(tagVO);
    }
}
