/*
 * Stores, edits, soft-deletes and reads effect-diagram records through the injected MyBatis-Plus
 * mapper, turning incoming DTOs into entities and entities into VOs for callers. Writes copy
 * fields from the DTO onto an entity, and reads run a mapper query and pass each row through
 * convertToVO. Deletion only flips the isDelete flag to 1, and the three list queries add an
 * isDelete = 0 condition, so a deleted record drops out of lists while its row stays in the table.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.EffectDiagramDTO;
import com.zentevex.yuminailcore.entity.EffectDiagramDO;
import com.zentevex.yuminailcore.mapper.EffectDiagramMapper;
import com.zentevex.yuminailcore.service.EffectDiagramService;
import com.zentevex.yuminailcore.vo.EffectDiagramVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EffectDiagramServiceImpl extends ServiceImpl<EffectDiagramMapper, EffectDiagramDO> implements EffectDiagramService {

    /**
     * Injected through the Lombok-generated constructor; every read and write in this class goes
     * through this mapper rather than the inherited ServiceImpl helpers.
     */
    private final EffectDiagramMapper effectDiagramMapper;

    @Override
    public Long createEffectDiagram(EffectDiagramDTO effectDiagramDTO) {
        EffectDiagramDO effectDiagramDO = new EffectDiagramDO();
        effectDiagramDO.setProductId(effectDiagramDTO.getProductId());
        effectDiagramDO.setCategory(effectDiagramDTO.getCategory());
        effectDiagramDO.setImageFileIds(effectDiagramDTO.getImageFileIds());
        effectDiagramDO.setDescription(effectDiagramDTO.getDescription());
        effectDiagramDO.setPrice(effectDiagramDTO.getPrice());
        effectDiagramDO.setDuration(effectDiagramDTO.getDuration());
        effectDiagramDO.setTag(effectDiagramDTO.getTag());
        // Set explicitly so the new row passes the isDelete = 0 filter that the list methods
        // apply; likeCount and the create and update times are left unset here.
        effectDiagramDO.setIsDelete(0);
        effectDiagramMapper.insert(effectDiagramDO);
        // insert returns a row count, so the new key is read back from the entity, onto which
        // MyBatis-Plus writes the generated id during the insert.
        return effectDiagramDO.getId();
    }

    /**
     * Loads the row first, so an unknown id gives false and nothing is written; otherwise it
     * overwrites the seven editable fields from the DTO, leaves isDelete and likeCount as loaded,
     * and returns true only when updateById reports at least one affected row.
     */
    @Override
    public boolean updateEffectDiagram(Long id, EffectDiagramDTO effectDiagramDTO) {
        EffectDiagramDO effectDiagramDO = effectDiagramMapper.selectById(id);
        if (effectDiagramDO == null) {
            return false;
        }
        effectDiagramDO.setProductId(effectDiagramDTO.getProductId());
        effectDiagramDO.setCategory(effectDiagramDTO.getCategory());
        effectDiagramDO.setImageFileIds(effectDiagramDTO.getImageFileIds());
        effectDiagramDO.setDescription(effectDiagramDTO.getDescription());
        effectDiagramDO.setPrice(effectDiagramDTO.getPrice());
        effectDiagramDO.setDuration(effectDiagramDTO.getDuration());
        effectDiagramDO.setTag(effectDiagramDTO.getTag());
        return effectDiagramMapper.updateById(effectDiagramDO) > 0;
    }

    /**
     * Soft delete: loads the row, sets isDelete to 1 and saves it, so the record vanishes from the
     * list methods but still exists; false when the id is unknown or no row was updated.
     */
    @Override
    public boolean deleteEffectDiagram(Long id) {
        EffectDiagramDO effectDiagramDO = effectDiagramMapper.selectById(id);
        if (effectDiagramDO == null) {
            return false;
        }
        effectDiagramDO.setIsDelete(1);
        return effectDiagramMapper.updateById(effectDiagramDO) > 0;
    }

    /**
     * Returns null rather than throwing when no row has this id.
     */
    @Override
    public EffectDiagramVO getEffectDiagramById(Long id) {
        EffectDiagramDO effectDiagramDO = effectDiagramMapper.selectById(id);
        if (effectDiagramDO == null) {
            return null;
        }
        return convertToVO(effectDiagramDO);
    }

    @Override
    public List<EffectDiagramVO> listAllEffectDiagrams() {
        // Only effect diagrams with isDelete 0 are returned.
        List<EffectDiagramDO> effectDiagramDOs = effectDiagramMapper.selectList(
                Wrappers.<EffectDiagramDO>lambdaQuery().eq(EffectDiagramDO::getIsDelete, 0));
        return effectDiagramDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<EffectDiagramVO> listEffectDiagramsByProductId(Long productId) {
        // The two eq conditions are joined with AND, so for productId 7 only rows with isDelete 0
        // and productId 7 come back; an empty list, not null, when none match.
        List<EffectDiagramDO> effectDiagramDOs = effectDiagramMapper.selectList(
                Wrappers.<EffectDiagramDO>lambdaQuery().eq(EffectDiagramDO::getIsDelete, 0)
                        .eq(EffectDiagramDO::getProductId, productId));
        return effectDiagramDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    @Override
    public List<EffectDiagramVO> listEffectDiagramsByCategory(String category) {
        // Same shape as the product query, with exact equality on category rather than a prefix or
        // pattern match.
        List<EffectDiagramDO> effectDiagramDOs = effectDiagramMapper.selectList(
                Wrappers.<EffectDiagramDO>lambdaQuery().eq(EffectDiagramDO::getIsDelete, 0)
                        .eq(EffectDiagramDO::getCategory, category));
        return effectDiagramDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * Copies the entity onto a new VO, including likeCount and the create and update times that
     * the write methods never set; isDelete is not carried over, so callers never see the flag.
     */
    private EffectDiagramVO convertToVO(EffectDiagramDO effectDiagramDO) {
        EffectDiagramVO effectDiagramVO = new EffectDiagramVO();
        effectDiagramVO.setId(effectDiagramDO.getId());
        effectDiagramVO.setProductId(effectDiagramDO.getProductId());
        effectDiagramVO.setCategory(effectDiagramDO.getCategory());
        effectDiagramVO.setImageFileIds(effectDiagramDO.getImageFileIds());
        effectDiagramVO.setDescription(effectDiagramDO.getDescription());
        effectDiagramVO.setPrice(effectDiagramDO.getPrice());
        effectDiagramVO.setDuration(effectDiagramDO.getDuration());
        effectDiagramVO.setTag(effectDiagramDO.getTag());
        effectDiagramVO.setLikeCount(effectDiagramDO.getLikeCount());
        effectDiagramVO.setCreateTime(effectDiagramDO.getCreateTime());
        effectDiagramVO.setUpdateTime(effectDiagramDO.getUpdateTime());
        return effectDiagramVO;
    }
}
