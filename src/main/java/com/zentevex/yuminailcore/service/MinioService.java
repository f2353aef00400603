package com.zentevex.yuminailcore.service;

import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * Minio对象存储服务
 */
public interface MinioService {
    /**
     * 上传文件到Minio
     * @param file 文件
     * @param objectName 对象名称（文件路径）
     * @return 文件访问URL
     */
    String uploadFile(MultipartFile file, String objectName) throws Exception;

    /**
     * 从Minio下载文件
     * @param objectName 对象名称（文件路径）
     * @return 输入流
     */
    InputStream downloadFile(String objectName) throws Exception;

    /**
     * 删除Minio中的文件
     * @param objectName 对象名称（文件路径）
     */
    void deleteFile(String objectName) throws Exception;

    /**
     * 获取文件访问URL
     * @param objectName 对象名称（文件路径）
     * @return 文件访问URL
     */
    String getFileUrl(String objectName);

    /**
     * 获取预签名URL（可临时访问）
     * @param objectName 对象名称（文件路径）
     * @param expiryMinutes 过期时间（分钟）
     * @return 预签名URL
     */
    String getPresignedUrl(String objectName, int expiryMinutes) throws Exception;

    /**
     * 检查桶是否存在
     * @param bucketName 桶名
     * @return 是否存在
     */
    boolean bucketExists(String bucketName) throws Exception;

    /**
     * 创建桶
     * @param bucketName 桶名
     */
    void makeBucket(String bucketName) throws Exception;
}
