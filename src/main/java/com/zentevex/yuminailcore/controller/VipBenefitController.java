/*
 * Serves create, update, delete and lookup endpoints for VIP benefit configuration under both
 * /vip-benefit and /api/vip-benefit. Every handler passes its input straight to VipBenefitService
 * and wraps the return in Result.success, with no checks of its own.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.VipBenefitDTO;
import com.zentevex.yuminailcore.service.VipBenefitService;
import com.zentevex.yuminailcore.vo.VipBenefitVO;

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
 * VIP权益配置表控制器
 */
@RestController
@RequestMapping({"/vip-benefit", "/api/vip-benefit"})
public class VipBenefitController {

    /**
     * 创建VIP权益配置
     * @param vipBenefitDTO VIP权益配置信息
     * @return VIP权益配置ID
     */
    @PostMapping("/create")
    public Result<Long> createVipBenefit(@RequestBody VipBenefitDTO vipBenefitDTO) {
        // The new id comes from the service unchanged. Any validation of the DTO happens there.
        Long id = vipBenefitService.createVipBenefit(vipBenefitDTO);
        return Result.success(id);
    }

    /**
     * 更新VIP权益配置
     * @param id VIP权益配置ID
     * @param vipBenefitDTO VIP权益配置信息
     * @return 是否更新成功
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateVipBenefit(@PathVariable Long id, @RequestBody VipBenefitDTO vipBenefitDTO) {
        // The path id, not any id in the body, selects the row to change. A false from the service
        // still comes back wrapped in Result.success.
        boolean success = vipBenefitService.updateVipBenefit(id, vipBenefitDTO);
        return Result.success(success);
    }

    /**
     * 删除VIP权益配置
     * @param id VIP权益配置ID
     * @return 是否删除成功
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteVipBenefit(@PathVariable Long id) {
        // A delete that changes nothing still yields a success response with false as its data.
        boolean success = vipBenefitService.deleteVipBenefit(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取VIP权益配置
     * @param id VIP权益配置ID
     * @return VIP权益配置信息
     */
    @GetMapping("/get/{id}")
    public Result<VipBenefitVO> getVipBenefitById(@PathVariable Long id) {
        // Whatever the service returns for this id is wrapped as it is, including a null.
        VipBenefitVO vipBenefitVO = vipBenefitService.getVipBenefitById(id);
        return Result.success(vipBenefitVO);
    }

    /**
     * 获取所有VIP权益配置
     * @return VIP权益配置列表
     */
    @GetMapping("/list/all")
    public Result<List<VipBenefitVO>> listAllVipBenefits() {
        List<VipBenefitVO> vipBenefitVOs = vipBenefitService.listAllVipBenefits();
        return Result.success(vipBenefitVOs);
    }

    /**
     * 根据所需VIP等级获取VIP权益配置列表
     * @param requiredVipLevel 所需VIP等级
     * @return VIP权益配置列表
     */
    @GetMapping("/list/requiredVipLevel/{requiredVipLevel}")
    public Result<List<VipBenefitVO>> listVipBenefitsByRequiredVipLevel(@PathVariable String requiredVipLevel) {
        // The level is bound as a String and passed on unparsed, so matching it against stored
        // levels is left to the service.
        List<VipBenefitVO> vipBenefitVOs = vipBenefitService.listVipBenefitsByRequiredVipLevel(requiredVipLevel);
        return Result.success(vipBenefitVOs);
    }

    // Set once by the constructor below and used by every handler.
    private final VipBenefitService vipBenefitService;

    public VipBenefitController(VipBenefitService vipBenefitService) {
        this.vipBenefitService = vipBenefitService;
    }
}
