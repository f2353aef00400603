/*
 * Wraps a MinIO client for object storage: upload, download, delete, plain and presigned URLs, and
 * bucket checks. The file operations all target the single bucket named in MinioConfig, while the
 * bucket methods take the name as an argument. uploadFile streams the multipart content into that
 * bucket and then builds its return value with getFileUrl, which only concatenates the configured
 * endpoint, the bucket and the object name.
 */
package com.zentevex.yuminailcore.service.impl;

import com.zentevex.yuminailcore.config.MinioConfig;
import com.zentevex.yuminailcore.service.MinioService;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.http.Method;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * MinIO 服务实现类
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MinioServiceImpl implements MinioService {

    private final MinioClient minioClient;
    private final MinioConfig minioConfig;

    @Override
    public String uploadFile(MultipartFile file, String objectName) throws Exception {
        // Try-with-resources closes the upload stream whether or not putObject succeeds.
        try (InputStream inputStream = file.getInputStream()) {
            long size = file.getSize();
            String contentType = file.getContentType();

            // The size is known from the multipart file, so a part size of -1 lets the client
            // choose one; the content type comes from the upload and can be null.
            minioClient.putObject(
                    PutObjectArgs.builder()
                            .bucket(minioConfig.getBucketName())
                            .object(objectName)
                            .stream(inputStream, size, -1)
                            .contentType(contentType)
                            .build()
            );

            log.info("文件上传成功: {}", objectName);
            return getFileUrl(objectName);
        } catch (Exception e) {
            // Logs with the object name, then rethrows the same exception unchanged.
            log.error("文件上传失败: {}", objectName, e);
            throw e;
        }
    }

    @Override
    public InputStream downloadFile(String objectName) throws Exception {
        // The returned stream is open on the stored object; the caller must close it to release
        // the connection.
        return minioClient.getObject(
                GetObjectArgs.builder()
                        .bucket(minioConfig.getBucketName())
                        .object(objectName)
                        .build()
        );
    }

    @Override
    public void deleteFile(String objectName) throws Exception {
        minioClient.removeObject(
                RemoveObjectArgs.builder()
                        .bucket(minioConfig.getBucketName())
                        .object(objectName)
                        .build()
        );
        log.info("文件删除成功: {}", objectName);
    }

    @Override
    public String getFileUrl(String objectName) {
        // Neither signed nor encoded: object "a/b.png" yields endpoint + "/" + bucket +
        // "/a/b.png", and unlike getPresignedUrl, whether it can be read depends on the bucket's
        // access policy.
        return minioConfig.getEndpoint() + "/" + minioConfig.getBucketName() + "/" + objectName;
    }

    @Override
    public String getPresignedUrl(String objectName, int expiryTimeInMinutes) throws Exception {
        // Signs a GET URL valid for the given number of minutes; the signature is embedded in the
        // URL, so whoever holds it can read the object until it expires.
        String url = minioClient.getPresignedObjectUrl(
                GetPresignedObjectUrlArgs.builder()
                        .method(Method.GET)
                        .bucket(minioConfig.getBucketName())
                        .object(objectName)
                        .expiry(expiryTimeInMinutes, TimeUnit.MINUTES)
                        .build()
        );
        log.info("生成带签名的临时访问链接: {}, 有效期: {}分钟", objectName, expiryTimeInMinutes);
        return url;
    }

    @Override
    public boolean bucketExists(String bucketName) throws Exception {
        return minioClient.bucketExists(
                BucketExistsArgs.builder()
                        .bucket(bucketName)
                        .build()
        );
    }

    @Override
    public void makeBucket(String bucketName) throws Exception {
        // Existence is checked first, so repeated calls for an existing bucket do nothing; the
        // check and the create are two separate requests.
        if (!bucketExists(bucketName)) {
            minioClient.makeBucket(
                    MakeBucketArgs.builder()
                            .bucket(bucketName)
                            .build()
            );
            log.info("Bucket 创建成功: {}", bucketName);
        }
    }
}
