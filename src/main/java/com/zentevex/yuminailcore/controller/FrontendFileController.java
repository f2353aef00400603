/*
 * Turns a stored file record into a time-limited signed link. getSignedUrl loads the record
 * through ObjectStorageFileService and takes the part of its stored URL after the last slash as
 * the object name. It then asks MinioService for a presigned URL valid for the given number of
 * minutes. Any exception is caught and returned as an error Result.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.service.MinioService;
import com.zentevex.yuminailcore.service.ObjectStorageFileService;
import com.zentevex.yuminailcore.vo.ObjectStorageFileVO;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 前端文件访问控制器
 */
@RestController
@RequestMapping("/file")
public class FrontendFileController {

    private final ObjectStorageFileService objectStorageFileService;
    private final MinioService minioService;

    /**
     * 获取文件签名链接
     */
    @GetMapping("/get-signed-url/{fileId}")
    public Result<String> getSignedUrl(@PathVariable Long fileId,
                                      @RequestParam(defaultValue = "60") Integer expiryTimeInMinutes) {
        try {
            ObjectStorageFileVO fileVO = objectStorageFileService.getObjectStorageFileById(fileId);
            if (fileVO == null) {
                return Result.error("文件不存在");
            }
            String fileUrl = fileVO.getFileUrl();
            
            // 从文件URL中提取对象名称（最后一个"/"之后的部分）
            int lastSlashIndex = fileUrl.lastIndexOf("/");
            // A URL with no slash is rejected. For example, a/b/c.png yields the object name
            // c.png, so any folder path in the URL is dropped.
            if (lastSlashIndex == -1) {
                return Result.error("文件URL格式错误");
            }
            String objectName = fileUrl.substring(lastSlashIndex + 1);
            
            // 生成签名链接
            String signedUrl = minioService.getPresignedUrl(objectName, expiryTimeInMinutes);
            // expiryTimeInMinutes defaults to 60 when omitted and is passed on without a range
            // check.
            return Result.success(signedUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is appended to the error text returned to the client.
            return Result.error("获取签名链接失败: " + e.getMessage());
        }
    }

public FrontendFileController(final ObjectStorageFileService objectStorageFileService, final MinioService minioService) {
    this.objectStorageFileService = objectStorageFileService;
    this.minioService = minioService;
}
}
