/*
 * Stores tags with a name, three colour fields and a shop id, and hides soft-deleted ones from
 * reads. deleteTag only sets isDelete to 1; getTagById, getTagByTagName and both lists then treat
 * the tag as absent, while updateTag can still edit such a row. ProductServiceImpl relies on
 * getTagById and getTagByTagName to expand and search product tag strings.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.TagDTO;
import com.zentevex.yuminailcore.entity.TagDO;
import com.zentevex.yuminailcore.mapper.TagMapper;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.vo.TagVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * 标签服务实现类
 */
@Service
@RequiredArgsConstructor
public class TagServiceImpl extends ServiceImpl<TagMapper, TagDO> implements TagService {
    
    private final TagMapper tagMapper;

    /**
     * isDelete starts at 0, so the new tag is visible to every read here. The returned id is the
     * one insert fills into tagDO.
     */
    @Override
    public Long createTag(TagDTO tagDTO) {
        TagDO tagDO = new TagDO();
        tagDO.setTagName(tagDTO.getTagName());
        tagDO.setTextColor(tagDTO.getTextColor());
        tagDO.setBgColor(tagDTO.getBgColor());
        tagDO.setBorderColor(tagDTO.getBorderColor());
        tagDO.setShopId(tagDTO.getShopId());
        tagDO.setIsDelete(0);
        tagMapper.insert(tagDO);
        return tagDO.getId();
    }

    /**
     * Loads the row without checking isDelete, so a soft-deleted tag can be edited. It stays
     * deleted, because the flag is written back as read.
     */
    @Override
    public boolean updateTag(Long id, TagDTO tagDTO) {
        TagDO tagDO = tagMapper.selectById(id);
        if (tagDO == null) {
            return false;
        }
        tagDO.setTagName(tagDTO.getTagName());
        tagDO.setTextColor(tagDTO.getTextColor());
        tagDO.setBgColor(tagDTO.getBgColor());
        tagDO.setBorderColor(tagDTO.getBorderColor());
        tagDO.setShopId(tagDTO.getShopId());
        return tagMapper.updateById(tagDO) > 0;
    }

    @Override
    public boolean deleteTag(Long id) {
        TagDO tagDO = tagMapper.selectById(id);
        if (tagDO == null) {
            return false;
        }
        // This is a soft delete: the row stays and only isDelete becomes 1, and getTagById then
        // returns null.
        tagDO.setIsDelete(1);
        return tagMapper.updateById(tagDO) > 0;
    }

    @Override
    public TagVO getTagById(Long id) {
        TagDO tagDO = tagMapper.selectById(id);
        // Integer.valueOf(1).equals treats a null isDelete as live instead of failing on unboxing.
        if (tagDO == null || Integer.valueOf(1).equals(tagDO.getIsDelete())) {
            return null;
        }
        return convertToVO(tagDO);
    }

    @Override
    public List<TagVO> listAllTags() {
        // Only rows with isDelete exactly 0 are listed, so a row with a null flag, which
        // getTagById treats as live, is left out here.
        List<TagDO> tagDOs = tagMapper.selectList(Wrappers.<TagDO>lambdaQuery()
                .eq(TagDO::getIsDelete, 0));
        return tagDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<TagVO> listTagsByShopId(Long shopId) {
        // Both conditions are combined with AND, giving only the live tags of that one shop.
        List<TagDO> tagDOs = tagMapper.selectList(Wrappers.<TagDO>lambdaQuery()
                .eq(TagDO::getIsDelete, 0)
                .eq(TagDO::getShopId, shopId));
        return tagDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public TagVO getTagByTagName(String tagName) {
        // This matches live tags on name only, with no shop condition. If more than one live row
        // has the name, selectOne throws rather than picking one.
        TagDO tagDO = tagMapper.selectOne(Wrappers.<TagDO>lambdaQuery()
                .eq(TagDO::getTagName, tagName)
                .eq(TagDO::getIsDelete, 0));
        if (tagDO == null) {
            return null;
        }
        return convertToVO(tagDO);
    }
    
    /**
     * 将TagDO转换为TagVO
     * @param tagDO 标签数据对象
     * @return 标签视图对象
     */
    private TagVO convertToVO(TagDO tagDO) {
        TagVO tagVO = new TagVO();
        tagVO.setId(tagDO.getId());
        tagVO.setTagName(tagDO.getTagName());
        tagVO.setTextColor(tagDO.getTextColor());
        tagVO.setBgColor(tagDO.getBgColor());
        tagVO.setBorderColor(tagDO.getBorderColor());
        tagVO.setShopId(tagDO.getShopId());
        tagVO.setCreateTime(tagDO.getCreateTime());
        tagVO.setUpdateTime(tagDO.getUpdateTime());
        return tagVO;
    }
}
