package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ObjectStorageFileVO {

    private String fileUrl;
    private Long id;
    private LocalDateTime createTime;
    private String fileName;
    private Integer status;
    private LocalDateTime deleteTime;
    private LocalDateTime recycleTime;
}
