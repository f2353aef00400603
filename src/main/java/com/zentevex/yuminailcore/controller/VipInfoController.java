/*
 * Serves create, update, delete and lookup endpoints for users' VIP level records under both
 * /vip-info and /api/vip-info. Each handler forwards its input to VipInfoService and wraps the
 * result in Result.success, adding no checks of its own.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.VipInfoDTO;
import com.zentevex.yuminailcore.service.VipInfoService;
import com.zentevex.yuminailcore.vo.VipInfoVO;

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
 * 用户VIP等级信息表控制器
 */
@RestController
@RequestMapping({"/vip-info", "/api/vip-info"})
public class VipInfoController {

    /**
     * 创建用户VIP信息
     * @param vipInfoDTO 用户VIP信息
     * @return 用户VIP信息ID
     */
    @PostMapping("/create")
    public Result<Long> createVipInfo(@RequestBody VipInfoDTO vipInfoDTO) {
        // The new record id comes back from the service as it is. Validation of the DTO belongs to
        // the service.
        Long id = vipInfoService.createVipInfo(vipInfoDTO);
        return Result.success(id);
    }

    /**
     * 更新用户VIP信息
     * @param id 用户VIP信息ID
     * @param vipInfoDTO 用户VIP信息
     * @return 是否更新成功
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateVipInfo(@PathVariable Long id, @RequestBody VipInfoDTO vipInfoDTO) {
        // The row to change is chosen by the path id, not by the body. A false from the service is
        // still returned inside a success response.
        boolean success = vipInfoService.updateVipInfo(id, vipInfoDTO);
        return Result.success(success);
    }

    /**
     * 删除用户VIP信息
     * @param id 用户VIP信息ID
     * @return 是否删除成功
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteVipInfo(@PathVariable Long id) {
        // A false result is wrapped in Result.success, so the data flag alone shows whether
        // anything was deleted.
        boolean success = vipInfoService.deleteVipInfo(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取用户VIP信息
     * @param id 用户VIP信息ID
     * @return 用户VIP信息
     */
    @GetMapping("/get/{id}")
    public Result<VipInfoVO> getVipInfoById(@PathVariable Long id) {
        // Whatever the service returns for this id is wrapped unchanged, including a null.
        VipInfoVO vipInfoVO = vipInfoService.getVipInfoById(id);
        return Result.success(vipInfoVO);
    }

    /**
     * 获取所有用户VIP信息
     * @return 用户VIP信息列表
     */
    @GetMapping("/list/all")
    public Result<List<VipInfoVO>> listAllVipInfos() {
        List<VipInfoVO> vipInfoVOs = vipInfoService.listAllVipInfos();
        return Result.success(vipInfoVOs);
    }

    /**
     * 根据VIP等级获取用户VIP信息列表
     * @param vipLevel VIP等级
     * @return 用户VIP信息列表
     */
    @GetMapping("/list/vipLevel/{vipLevel}")
    public Result<List<VipInfoVO>> listVipInfosByVipLevel(@PathVariable String vipLevel) {
        // The VIP level is bound as a String and handed to the service without parsing.
        List<VipInfoVO> vipInfoVOs = vipInfoService.listVipInfosByVipLevel(vipLevel);
        return Result.success(vipInfoVOs);
    }

    private final VipInfoService vipInfoService;

    // The single constructor receives the service, which Spring supplies by constructor injection.
    public VipInfoController(VipInfoService vipInfoService) {
        this.vipInfoService = vipInfoService;
    }
}
