/*
 * Holds dashboard figures as a Lombok @Data bean: four counts plus hot-product and recent-activity
 * lists.
 */
package com.zentevex.yuminailcore.vo;

import java.util.List;

import lombok.Data;

@Data
public class DashboardStatsVO {
    private Long totalUsers;
    private Long totalProducts;
    private Long totalShops;
    private Long todayOrders;
    private List<HotProductVO> hotProducts;
    private List<RecentActivityVO> recentActivities;
}
