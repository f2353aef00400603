/*
 * Builds the admin dashboard payload in one request: four headline counts, up to five hot products
 * and up to five recent activities. getDashboardStats first resolves the caller through
 * AdminScopeHelper and chooses a scope. A user of type 4 gets counts across all tables, while any
 * other user gets counts for their own shop only. The shopId picked there (null for type 4) is
 * then shared with getHotProducts and getRecentActivities, where a null shopId adds no shop
 * condition. Counts come from MyBatis-Plus selectCount and custom OrderItemMapper queries; lists
 * come from wrapper queries mapped to VOs.
 */
package com.zentevex.yuminailcore.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.entity.CommentDO;
import com.zentevex.yuminailcore.entity.OrderItemDO;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.CommentMapper;
import com.zentevex.yuminailcore.mapper.OrderItemMapper;
import com.zentevex.yuminailcore.mapper.OrderMapper;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.mapper.ShopMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.support.AdminScopeHelper;
import com.zentevex.yuminailcore.vo.DashboardStatsVO;
import com.zentevex.yuminailcore.vo.HotProductVO;
import com.zentevex.yuminailcore.vo.RecentActivityVO;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理后台仪表盘控制器
 */
@RestController
@RequestMapping("/admin/dashboard")
public class DashboardController {

    private final UserMapper userMapper;
    private final ProductMapper productMapper;
    private final ShopMapper shopMapper;
    private final CommentMapper commentMapper;
    private final OrderMapper orderMapper;
    
    /**
     * Supplies both the today-order counts and the hot product ranking.
     */
    private final OrderItemMapper orderItemMapper;
    /**
     * Resolves the logged-in user from the request; the result decides the scope of every count
     * below.
     */
    private final AdminScopeHelper adminScopeHelper;
    
    /**
     * 获取仪表盘统计数据
     */
    @GetMapping("/stats")
    @RequirePermission("dashboard:view")
    public Result<DashboardStatsVO> getDashboardStats(HttpServletRequest request) {
        // Starts empty, but every branch below fills all four counts, so the counts in the
        // response are never left unset.
        DashboardStatsVO stats = new DashboardStatsVO();
        
        // 获取当前登录用户信息，判断是超级管理员还是店铺管理员
        UserDO currentUser = adminScopeHelper.getCurrentUser(request);
        
        // 存储shopId，用于后续获取热门产品和最近活动
        Long shopId = null;
        
        // A null current user falls through to the final else, where every count is set to zero.
        if (currentUser != null) {
            // 如果是超级管理员
            if (currentUser.getType() == 4) {
                // 超级管理员查看所有数据
                stats.setTotalUsers(userMapper.selectCount(null));
                // A null wrapper adds no condition, so these count every row in each table.
                stats.setTotalProducts(productMapper.selectCount(null));
                stats.setTotalShops(shopMapper.selectCount(null));
                stats.setTodayOrders(getTodayOrders(null)); // 传递null表示查看所有订单
            } else {
                // 店铺管理员查看特定店铺数据
                shopId = currentUser.getShopId();
                // A shop admin with no shopId cannot be scoped, so all four counts become zero and
                // no count query runs.
                if (shopId != null) {
                    // 获取该店铺的用户数量
                    stats.setTotalUsers(userMapper.selectCount(
                            new LambdaQueryWrapper<UserDO>()
                                    .eq(UserDO::getShopId, shopId)
                    ));
                    
                    // 获取该店铺的产品数量
                    stats.setTotalProducts(productMapper.selectCount(
                            new LambdaQueryWrapper<ProductDO>()
                                    .eq(ProductDO::getShopId, shopId)
                    ));
                    
                    // 店铺管理员的店铺数量为0
                    stats.setTotalShops(0L);
                    
                    // 获取该店铺的今日订单数量
                    stats.setTodayOrders(getTodayOrders(shopId));
                } else {
                    // 如果没有关联店铺，设置默认值
                    stats.setTotalUsers(0L);
                    stats.setTotalProducts(0L);
                    stats.setTotalShops(0L);
                    stats.setTodayOrders(0L);
                }
            }
        } else {
            // 如果无法确定用户类型，设置默认值
            stats.setTotalUsers(0L);
            stats.setTotalProducts(0L);
            stats.setTotalShops(0L);
            stats.setTodayOrders(0L);
        }
        
        // 获取热门产品（按订单数量，无订单时按点赞数）
        List<HotProductVO> hotProducts = getHotProducts(shopId);
        // Runs for every caller, using shopId as set above: null for type 4, the user's own shop
        // for a shop admin.
        stats.setHotProducts(hotProducts);
        
        // 获取最近活动
        List<RecentActivityVO> recentActivities = getRecentActivities(shopId);
        stats.setRecentActivities(recentActivities);
        
        // Hot products and recent activities are always attached, whichever branch filled the
        // counts.
        return Result.success(stats);
    }
    
    /**
     * 获取今日订单数量
     */
        private Long getTodayOrders(Long shopId) {
        // 计算今日0点时间
        LocalDateTime todayStart = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0);
        // Builds midnight of the server's local day as a yyyy-MM-dd HH:mm:ss string ending in
        // 00:00:00. The mapper receives this string, not a LocalDateTime.
        String todayStartStr = todayStart.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        System.out.println("Today start time: " + todayStartStr);
        
        if (shopId != null) {
            // 店铺管理员查看自己店铺的今日订单数量
            // 使用OrderItemMapper直接查询关联表来获取今日订单数量
            Map<String, Object> result = orderItemMapper.countTodayOrdersByShopId(shopId, todayStartStr);
            // The mapper returns a row map. A null map or a null count value yields 0. The value
            // is parsed through toString, so whatever numeric type the driver returns, e.g.
            // Integer 7, becomes Long 7.
            Long count = result != null && result.get("count") != null ? Long.valueOf(result.get("count").toString()) : 0L;
            System.out.println("Shop ID: " + shopId + ", Order count: " + count);
            return count;
        } else {
            // 超级管理员查看所有今日订单数量
            // 使用OrderItemMapper直接查询关联表来获取今日订单数量
            Map<String, Object> result = orderItemMapper.countTodayOrders(todayStartStr);
            // Uses the same null-tolerant parse as the shop branch.
            Long count = result != null && result.get("count") != null ? Long.valueOf(result.get("count").toString()) : 0L;
            System.out.println("Admin order count: " + count);
            return count;
        }
    }
    
    /**
     * 获取热门产品列表
     */
    private List<HotProductVO> getHotProducts(Long shopId) {
        // 首先尝试从订单表获取热门产品
        List<Map<String, Object>> productOrderCounts = orderItemMapper.selectMaps(
                new QueryWrapper<OrderItemDO>()
                        .select("product_id, COUNT(*) as order_count")
                        .apply(shopId != null, "product_id IN (SELECT id FROM t_product WHERE shop_id = {0})", shopId)
                        .groupBy("product_id")
                        .orderByDesc("order_count")
                        .last("LIMIT 5")
        );
        
        // The ranking query groups order items by product_id and keeps the five with the most
        // rows. With a shopId, the apply clause limits products to that shop through a subquery,
        // binding shopId as parameter {0}. Each ranked product is then loaded one at a time.
        List<HotProductVO> hotProducts = new ArrayList<>();
        for (Map<String, Object> map : productOrderCounts) {
            // product_id is read through toString because selectMaps returns raw column values.
            Long productId = Long.valueOf(map.get("product_id").toString());
            ProductDO product = productMapper.selectById(productId);
            // A product that no longer loads (null), or whose shopId differs, is skipped, so the
            // list can hold fewer than five.
            if (product != null && (shopId == null || shopId.equals(product.getShopId()))) {
                HotProductVO vo = new HotProductVO();
                BeanUtils.copyProperties(product, vo);
                // copyProperties would carry a null like count over, so it is replaced with 0.
                vo.setLikeCount(product.getLikeCount() != null ? product.getLikeCount() : 0);
                hotProducts.add(vo);
            }
        }
        
        // 如果没有订单数据，根据点赞数获取
        if (hotProducts.isEmpty()) {
            // 构建查询条件
            LambdaQueryWrapper<ProductDO> wrapper = new LambdaQueryWrapper<>();
            
            // The fallback runs only when the ranking produced nothing, e.g. a shop with no
            // orders, or one whose ranked products were all skipped above.
            if (shopId != null) {
                // 店铺管理员只能查看自己店铺的产品
                wrapper.eq(ProductDO::getShopId, shopId);
            }
            
            // 按点赞数降序排序，取前5个
            wrapper.orderByDesc(ProductDO::getLikeCount)
                   .last("LIMIT 5");
            
            // Keeps the same five-row cap as the ranking, but orders by like count.
            List<ProductDO> products = productMapper.selectList(wrapper);
            
            // 转换为VO
            hotProducts = products.stream().map(product -> {
                HotProductVO vo = new HotProductVO();
                BeanUtils.copyProperties(product, vo);
                vo.setLikeCount(product.getLikeCount() != null ? product.getLikeCount() : 0);
                return vo;
            }).collect(Collectors.toList());
        }
        
        return hotProducts;
    }
    
    /**
     * 获取最近活动列表
     */
    private List<RecentActivityVO> getRecentActivities(Long shopId) {
        // 收集各种最近活动
        List<RecentActivityVO> activities = new ArrayList<>();
        
        // 1. 收集最近注册的用户
        LambdaQueryWrapper<UserDO> userWrapper = new LambdaQueryWrapper<>();
        if (shopId != null) {
            // 店铺管理员只能查看自己店铺的用户
            userWrapper.eq(UserDO::getShopId, shopId);
        }
        // last() appends LIMIT as raw SQL. Each source caps its own candidates at 3 users, 2
        // products and 2 comments, so at most seven reach the final sort.
        userWrapper.orderByDesc(UserDO::getCreateTime)
                   .last("LIMIT 3");
        List<UserDO> recentUsers = userMapper.selectList(userWrapper);
        
        for (UserDO user : recentUsers) {
            RecentActivityVO vo = new RecentActivityVO();
            vo.setId(user.getId());
            vo.setType("user");
            vo.setTitle("新用户注册");
            vo.setDescription("用户\"" + user.getNickname() + "\"注册成功");
            vo.setTime(user.getCreateTime());
            // Each source gets its own color value: empty here, blue for products, green for
            // comments.
            vo.setColor("");
            activities.add(vo);
        }
        
        // 2. 收集最近上架的产品
        LambdaQueryWrapper<ProductDO> productWrapper = new LambdaQueryWrapper<>();
        if (shopId != null) {
            // 店铺管理员只能查看自己店铺的产品
            productWrapper.eq(ProductDO::getShopId, shopId);
        }
        productWrapper.orderByDesc(ProductDO::getCreateTime)
                     .last("LIMIT 2");
        List<ProductDO> recentProducts = productMapper.selectList(productWrapper);
        
        for (ProductDO product : recentProducts) {
            RecentActivityVO vo = new RecentActivityVO();
            vo.setId(product.getId());
            vo.setType("product");
            vo.setTitle("新品上架");
            vo.setDescription("新品\"" + product.getTitle() + "\"已上架");
            vo.setTime(product.getCreateTime());
            vo.setColor("blue");
            activities.add(vo);
        }
        
        // 3. 收集最近的评论
        LambdaQueryWrapper<CommentDO> commentWrapper = new LambdaQueryWrapper<>();
        if (shopId != null) {
            // Comments are scoped by their own shopId column, whereas the hot product ranking
            // scopes through the product table.
            commentWrapper.eq(CommentDO::getShopId, shopId);
        }
        commentWrapper.orderByDesc(CommentDO::getCreateTime)
                     .last("LIMIT 2");
        List<CommentDO> recentComments = commentMapper.selectList(commentWrapper);
        
        for (CommentDO comment : recentComments) {
            RecentActivityVO vo = new RecentActivityVO();
            vo.setId(comment.getId());
            vo.setType("comment");
            vo.setTitle("用户评论");
            
            String content = comment.getCommentContent();
            // Text longer than 20 characters is cut to its first 20 plus "...". For example, a
            // 30-character comment becomes 20 characters followed by the ellipsis. Text of exactly
            // 20 characters stays whole.
            if (content != null && content.length() > 20) {
                content = content.substring(0, 20) + "...";
            }
            
            // A null content gets a generic description instead.
            vo.setDescription(content != null ? content : "用户发表了评论");
            vo.setTime(comment.getCreateTime());
            vo.setColor("green");
            activities.add(vo);
        }
        
        // 按时间降序排序，取前5个
        activities.sort((a1, a2) -> a2.getTime().compareTo(a1.getTime()));
        // Sorts newest first across all three sources, then keeps five. For example, 3 users, 2
        // products and 2 comments give 7 items, and the two oldest are dropped.
        return activities.stream().limit(5).collect(Collectors.toList());
    }

/**
 * Spring injects every mapper and the scope helper through this constructor.
 */
public DashboardController(final UserMapper userMapper, final ProductMapper productMapper, final ShopMapper shopMapper, final CommentMapper commentMapper, final OrderMapper orderMapper,  final OrderItemMapper orderItemMapper, final AdminScopeHelper adminScopeHelper) {
    this.userMapper = userMapper;
    this.productMapper = productMapper;
    this.shopMapper = shopMapper;
    this.commentMapper = commentMapper;
    this.orderMapper = orderMapper;
    this.orderItemMapper = orderItemMapper;
    this.adminScopeHelper = adminScopeHelper;
}
}
