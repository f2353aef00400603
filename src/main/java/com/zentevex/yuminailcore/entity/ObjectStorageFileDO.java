/*
 * Maps t_object_storage_file, the record of an uploaded object by name and URL. status, deleteTime
 * and recycleTime record its removal. ShopDO and ProductDTO refer to these rows by id.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 对象存储文件实体类
 */
@TableName("t_object_storage_file")
@EqualsAndHashCode(callSuper = true)
@Data
public class ObjectStorageFileDO extends BaseEntity {

    @TableField("file_name")
    private String fileName;

    @TableField("file_url")
    private String fileUrl;

    @TableField("status")
    private Integer status;

    @TableField("delete_time")
    private LocalDateTime deleteTime;

    @TableField("recycle_time")
    private LocalDateTime recycleTime;
}
