/*
 * Stored file record: name, URL, status, and the delete and recycle timestamps, the same fields as
 * ObjectStorageFileDO minus the base columns.
 */
package com.zentevex.yuminailcore.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 对象存储文件DTO
 */
@Data
public class ObjectStorageFileDTO {

    private String fileName;
    private String fileUrl;
    private Integer status;
    private LocalDateTime deleteTime;
    private LocalDateTime recycleTime;
}
