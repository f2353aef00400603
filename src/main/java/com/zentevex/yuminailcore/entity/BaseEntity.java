/*
 * Provides the id and timestamp columns shared by every entity. The id is a database
 * auto-increment, so it is null before insert and MyBatis-Plus fills it in after the insert.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 实体基类：主键与创建、更新时间
 */
@Data
public abstract class BaseEntity {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @TableField("create_time")
    private LocalDateTime createTime;

    @TableField("update_time")
    private LocalDateTime updateTime;
}
