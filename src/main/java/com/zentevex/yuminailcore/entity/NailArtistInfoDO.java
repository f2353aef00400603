/*
 * Maps t_nail_artist_info, the artist profile attached to a user through userId. It holds status,
 * identity, experience, a decimal rating, and skills and portfolio as strings. Nickname, shop and
 * signature are not stored here; NailArtistInfoDTO carries them alongside these fields.
 */
package com.zentevex.yuminailcore.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 美甲师信息实体类
 */
@TableName("t_nail_artist_info")
@EqualsAndHashCode(callSuper = true)
@Data
public class NailArtistInfoDO extends BaseEntity {

    @TableField("user_id")
    private Long userId;

    @TableField("is_delete")
    private Integer isDelete;

    @TableField("status")
    private Integer status;

    @TableField("identity")
    private String identity;

    @TableField("experience")
    private Integer experience;

    @TableField("skills")
    private String skills;

    @TableField("rating")
    private BigDecimal rating;

    @TableField("portfolio")
    private String portfolio;
}
