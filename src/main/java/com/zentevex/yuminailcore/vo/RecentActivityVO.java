/*
 * One dashboard activity entry: type, title, time, a display color and a description, with Lombok
 * accessors.
 */
package com.zentevex.yuminailcore.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 仪表盘最近活动VO
 */
@Data
public class RecentActivityVO {

    private Long id;
    private String type;
    private String title;
    private LocalDateTime time;
    private String color;
    private String description;
}
