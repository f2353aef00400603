/*
 * Declares the effect diagram service contract: EffectDiagramDTO for writes, EffectDiagramVO for
 * reads, inherited IService CRUD over EffectDiagramDO, and lookups by product ID or by category
 * string.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.EffectDiagramDTO;
import com.zentevex.yuminailcore.entity.EffectDiagramDO;
import com.zentevex.yuminailcore.vo.EffectDiagramVO;

import java.util.List;

public interface EffectDiagramService extends IService<EffectDiagramDO> {

    Long createEffectDiagram(EffectDiagramDTO dto);

    boolean updateEffectDiagram(Long id, EffectDiagramDTO dto);

    boolean deleteEffectDiagram(Long id);

    EffectDiagramVO getEffectDiagramById(Long id);

    List<EffectDiagramVO> listAllEffectDiagrams();

    List<EffectDiagramVO> listEffectDiagramsByProductId(Long productId);

    /**
     * Filters by a category string, not by an ID.
     */
    List<EffectDiagramVO> listEffectDiagramsByCategory(String category);
}
