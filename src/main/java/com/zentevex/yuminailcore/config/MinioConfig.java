package com.zentevex.yuminailcore.config;

import com.zentevex.yuminailcore.service.MinioService;

import io.minio.MinioClient;

import lombok.Data;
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
        return MinioClient.builder()
                .endpoint(endpoint)
                .credentials(accessKey, secretKey)
                .build();
    }

    @Bean
    public ApplicationRunner minioBucketInitializer(MinioService minioService) {
        return args -> minioService.makeBucket(bucketName);
    }
}
