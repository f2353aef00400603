/*
 * Boots the Spring application and registers every MyBatis mapper interface in the mapper package
 * as an injectable bean.
 */
package com.zentevex.yuminailcore;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.zentevex.yuminailcore.mapper")
public class YumiNailCoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(YumiNailCoreApplication.class, args);
    }
}
