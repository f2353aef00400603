/*
 * Holds one stored file: its name, URL and status, and the times it was created, deleted and
 * recycled. Lombok generates accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 对象存储文件VO
 */
@Data
public class ObjectStorageFileVO {

    private Long id;
    private String fileName;
    private String fileUrl;
    private Integer status;
    private LocalDateTime deleteTime;
    private LocalDateTime recycleTime;
    private LocalDateTime createTime;
}
