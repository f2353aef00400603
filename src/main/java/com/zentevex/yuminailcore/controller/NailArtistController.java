/*
 * Serves read-only nail artist data under /nail-artist. It returns either the list of all artists
 * the service treats as available or one artist's info looked up by user id, each as
 * NailArtistInfoDTO wrapped in Result.success.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.NailArtistInfoDTO;
import com.zentevex.yuminailcore.service.NailArtistInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 美甲师相关控制器
 */
@RestController
@RequestMapping("/nail-artist")
public class NailArtistController {

    /**
     * Injected by field rather than by constructor, so the field stays null if the class is built
     * outside Spring.
     */
    @Autowired
    private NailArtistInfoService nailArtistInfoService;

    /**
     * 获取所有可用的美甲师信息列表
     * @return 美甲师信息列表
     */
    @GetMapping("/list")
    public Result<List<NailArtistInfoDTO>> getAllAvailableNailArtists() {
        List<NailArtistInfoDTO> nailArtistInfoDTOList = nailArtistInfoService.getAllAvailableNailArtists();
        return Result.success(nailArtistInfoDTOList);
    }

    /**
     * 根据用户ID获取美甲师信息
     * @param userId 用户ID
     * @return 美甲师信息
     */
    @GetMapping("/get/{userId}")
    public Result<NailArtistInfoDTO> getNailArtistInfo(@PathVariable Long userId) {
        // The lookup is by user id, not by an artist record id, so the path value must be the
        // account's user id.
        NailArtistInfoDTO nailArtistInfoDTO = nailArtistInfoService.getByUserId(userId);
        return Result.success(nailArtistInfoDTO);
    }
}
