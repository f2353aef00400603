/*
 * Serves effect diagram create, update, delete, lookup and listings over REST at both
 * /effect-diagram and /api/effect-diagram. Each handler passes its path variable or JSON body
 * straight to EffectDiagramService and returns the service's value inside Result.success. There is
 * no permission annotation, validation or error mapping at this level.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.EffectDiagramDTO;
import com.zentevex.yuminailcore.service.EffectDiagramService;
import com.zentevex.yuminailcore.vo.EffectDiagramVO;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 效果图控制器
 */
@RestController
@RequestMapping({"/effect-diagram", "/api/effect-diagram"})
public class EffectDiagramController {

    // The single dependency, injected through the constructor.
    private final EffectDiagramService effectDiagramService;

    /**
     * 创建效果图
     */
    @PostMapping("/create")
    public Result<Long> createEffectDiagram(@RequestBody EffectDiagramDTO effectDiagramDTO) {
        Long id = effectDiagramService.createEffectDiagram(effectDiagramDTO);
        return Result.success(id);
    }

    /**
     * 更新效果图
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateEffectDiagram(@PathVariable Long id, @RequestBody EffectDiagramDTO effectDiagramDTO) {
        // The path id and the body are passed separately; the controller does not copy the id into
        // the DTO.
        boolean success = effectDiagramService.updateEffectDiagram(id, effectDiagramDTO);
        return Result.success(success);
    }

    /**
     * 删除效果图
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteEffectDiagram(@PathVariable Long id) {
        // A false result is still wrapped as a success.
        boolean success = effectDiagramService.deleteEffectDiagram(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取效果图
     */
    @GetMapping("/get/{id}")
    public Result<EffectDiagramVO> getEffectDiagramById(@PathVariable Long id) {
        EffectDiagramVO effectDiagramVO = effectDiagramService.getEffectDiagramById(id);
        return Result.success(effectDiagramVO);
    }

    /**
     * 获取所有效果图
     */
    @GetMapping("/list/all")
    public Result<List<EffectDiagramVO>> listAllEffectDiagrams() {
        // Returns every diagram the service yields, with no paging.
        List<EffectDiagramVO> effectDiagramVOs = effectDiagramService.listAllEffectDiagrams();
        return Result.success(effectDiagramVOs);
    }

    /**
     * 根据产品ID获取效果图列表
     */
    @GetMapping("/list/product/{productId}")
    public Result<List<EffectDiagramVO>> listEffectDiagramsByProductId(@PathVariable Long productId) {
        // Lists by product, returned whole with no paging.
        List<EffectDiagramVO> effectDiagramVOs = effectDiagramService.listEffectDiagramsByProductId(productId);
        return Result.success(effectDiagramVOs);
    }

    /**
     * 根据分类获取效果图列表
     */
    @GetMapping("/list/category/{category}")
    public Result<List<EffectDiagramVO>> listEffectDiagramsByCategory(@PathVariable String category) {
        // category is taken from one path segment, so a value containing a slash does not match
        // this route.
        List<EffectDiagramVO> effectDiagramVOs = effectDiagramService.listEffectDiagramsByCategory(category);
        return Result.success(effectDiagramVOs);
    }

// Constructor injection keeps the service field final.
public EffectDiagramController(final EffectDiagramService effectDiagramService) {
    this.effectDiagramService = effectDiagramService;
}
}
