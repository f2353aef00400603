/*
 * Binds the minio.* properties into this bean and builds the shared MinioClient from them. At
 * startup it asks MinioService to create the configured bucket. The runner executes only after the
 * context has started, so the client bean already exists when makeBucket is called.
 */
package com.zentevex.yuminailcore.config;

import com.zentevex.yuminailcore.service.MinioService;

import io.minio.MinioClient;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MinIO 配置：连接信息取自 minio.* 设置，启动时创建配置的 bucket
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "minio")
public class MinioConfig {

    private String endpoint;
    private String accessKey;
    private String secretKey;
    private String bucketName;

    @Bean
    public MinioClient minioClient() {
        // The pool keeps at most five idle connections. This OkHttp client replaces the SDK's
        // default, so the idle timeout set below applies to every MinIO call.
        return MinioClient.builder()
                .endpoint(endpoint)
                .credentials(accessKey, secretKey)
                // 空闲连接 4 秒后弃用：S3 服务端（如 s3rver）5 秒即关闭空闲连接，复用已关闭的连接会让上传失败
                .httpClient(new OkHttpClient.Builder()
                        .connectionPool(new ConnectionPool(5, 4, TimeUnit.SECONDS)).build())
                .build();
    }

    @Bean
    public ApplicationRunner minioBucketInitializer(MinioService minioService) {
        // Runs once at startup. If makeBucket throws, the exception leaves the runner and Spring
        // Boot fails startup.
        return args -> minioService.makeBucket(bucketName);
    }
}
