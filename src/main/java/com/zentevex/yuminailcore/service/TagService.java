/*
 * Declares the tag service contract: TagDTO in, TagVO out, IService CRUD over TagDO, and lookups
 * by tag name or shop ID.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.TagDTO;
import com.zentevex.yuminailcore.entity.TagDO;
import com.zentevex.yuminailcore.vo.TagVO;

import java.util.List;

public interface TagService extends IService<TagDO> {

    Long createTag(TagDTO dto);

    boolean updateTag(Long id, TagDTO dto);

    boolean deleteTag(Long id);

    TagVO getTagById(Long id);

    List<TagVO> listAllTags();

    /**
     * Returns a single TagVO for a name, not a list.
     */
    TagVO getTagByTagName(String tagName);

    List<TagVO> listTagsByShopId(Long shopId);
}
