/*
 * Turns cart contents into booking orders and manages them afterwards: listing, viewing,
 * cancelling, rejecting and completing. Orders move from status 1 (awaiting service) to 2
 * (completed) or 3 (cancelled). createOrder checks each item against the product, the cart, the
 * chosen artist, the shop's hours and the artist's existing bookings, and totals the price. It
 * then picks a coupon and rechecks it, and writes the order and its items and clears the cart
 * rows, all in one transaction. Cancelling or rejecting an order hands back any user coupon it
 * consumed, and buildOrderVO turns stored rows into view objects, optionally narrowed to one
 * artist's items.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zentevex.yuminailcore.dto.OrderDTO;
import com.zentevex.yuminailcore.dto.OrderItemDTO;
import com.zentevex.yuminailcore.entity.CartDO;
import com.zentevex.yuminailcore.entity.CouponDO;
import com.zentevex.yuminailcore.entity.OrderDO;
import com.zentevex.yuminailcore.entity.OrderItemDO;
import com.zentevex.yuminailcore.entity.ProductDO;
import com.zentevex.yuminailcore.entity.ShopDO;
import com.zentevex.yuminailcore.entity.UserCouponDO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.CartMapper;
import com.zentevex.yuminailcore.mapper.CouponMapper;
import com.zentevex.yuminailcore.mapper.OrderItemMapper;
import com.zentevex.yuminailcore.mapper.OrderMapper;
import com.zentevex.yuminailcore.mapper.ProductMapper;
import com.zentevex.yuminailcore.mapper.ShopMapper;
import com.zentevex.yuminailcore.mapper.UserCouponMapper;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.CouponService;
import com.zentevex.yuminailcore.service.OrderService;
import com.zentevex.yuminailcore.service.TagService;
import com.zentevex.yuminailcore.vo.OrderItemVO;
import com.zentevex.yuminailcore.vo.OrderVO;
import com.zentevex.yuminailcore.vo.TagVO;
import com.zentevex.yuminailcore.vo.UserCouponVO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderServiceImpl implements OrderService {

    /**
     * Gives the 14-digit year-to-second stamp placed after the "ORD" prefix of each order number.
     */
    private static final DateTimeFormatter ORDER_NO_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Output format for appointment times in views, e.g. a stored time with zero seconds is still
     * printed with ":00".
     */
    private static final DateTimeFormatter APPOINTMENT_OUTPUT_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Only ever read from the request, where it means the buyer refuses any coupon, including an
     * automatic VIP one.
     */
    private static final String COUPON_SOURCE_NONE = "NONE";
    /**
     * Marks an order paid with a coupon row owned by the user; only this source is consumed on
     * creation and restored on cancel or reject.
     */
    private static final String COUPON_SOURCE_USER = "USER_COUPON";
    /**
     * Marks a coupon applied automatically without a per-user coupon row, so nothing is consumed
     * or restored for it.
     */
    private static final String COUPON_SOURCE_SYSTEM_VIP = "SYSTEM_VIP";

    /**
     * Tried in list order by parseAppointmentTime, and the first that parses wins, so seconds are
     * optional and either a space or 'T' may separate date and time.
     */
    private static final List<DateTimeFormatter> APPOINTMENT_INPUT_FORMATTERS = Arrays.asList(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
    );
    /**
     * Reads only the first run of digits in the free-text duration, e.g. "approx 90 min" gives 90;
     * units are not interpreted.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("(\\d+)");
    /**
     * Expects "open-close" with one- or two-digit hours and optional spaces around the separator.
     * Full-width colons and dashes are normalized before matching.
     */
    private static final Pattern BUSINESS_HOURS_PATTERN = Pattern.compile("^(\\d{1,2}:\\d{2})\\s*[-~至]\\s*(\\d{1,2}:\\d{2})$");
    /**
     * Used whenever a product's duration is missing or has no readable number.
     */
    private static final long DEFAULT_SERVICE_DURATION_MINUTES = 60L;

    @Resource
    private OrderMapper orderMapper;

    @Resource
    private OrderItemMapper orderItemMapper;

    @Resource
    private CartMapper cartMapper;

    @Resource
    private ProductMapper productMapper;

    @Resource
    private CouponMapper couponMapper;

    @Resource
    private UserCouponMapper userCouponMapper;

    @Resource
    private UserMapper userMapper;

    @Resource
    private ShopMapper shopMapper;

    /**
     * Supplies the coupon options usable for a given user, tag list, amount and shop; createOrder
     * picks among these and never applies a coupon outside them.
     */
    @Resource
    private CouponService couponService;

    /**
     * Resolves numeric tag ids into names for coupon matching.
     */
    @Resource
    private TagService tagService;

    /**
     * Every check runs before any write. Coupon consumption, the order insert, the item inserts
     * and the cart deletes share one transaction, so an exception at any step rolls back all of
     * them.
     */
    @Override
    @Transactional
    public OrderVO createOrder(Long userId, OrderDTO orderDTO) {
        // Rejects a null request, a missing list and an empty list alike, before any lookups.
        if (orderDTO == null || orderDTO.getItems() == null || orderDTO.getItems().isEmpty()) {
            throw new RuntimeException("订单项不能为空");
        }

        List<OrderItemDTO> orderItemDTOs = orderDTO.getItems();
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<OrderItemDO> orderItems = new ArrayList<>();
        List<AppointmentSlot> requestedSlots = new ArrayList<>();
        // Filled with each ordered product and later shared with the artist schedule check, so
        // existing bookings of the same products need no extra query.
        Map<Long, ProductDO> productCache = new HashMap<>();
        Map<Long, ShopDO> shopCache = new HashMap<>();
        // Keeps tag names in first-seen order and drops duplicates when several products share a
        // tag.
        Set<String> selectedTagNames = new LinkedHashSet<>();
        // Both shopId and selectedArtistId are fixed by the first item and every later item must
        // match, so one order belongs to a single shop and a single artist.
        Long shopId = null;
        Long selectedArtistId = null;

        for (OrderItemDTO orderItemDTO : orderItemDTOs) {
            // Checked first so that the cart comparison and the price and duration multiplications
            // below never see a null or non-positive quantity.
            validateOrderQuantity(orderItemDTO.getQuantity());

            ProductDO product = productMapper.selectById(orderItemDTO.getProductId());
            if (product == null || Integer.valueOf(1).equals(product.getIsDelete())) {
                throw new RuntimeException("商品不存在或已下架");
            }
            productCache.put(product.getId(), product);

            // The product must already be in the user's cart with at least the requested quantity,
            // e.g. cart 2 and request 3 is rejected, while cart 3 and request 2 passes.
            CartDO cartItem = cartMapper.selectByUserIdAndProductId(userId, orderItemDTO.getProductId());
            if (cartItem == null) {
                throw new RuntimeException("请先将商品加入购物车后再结算");
            }
            if (cartItem.getQuantity() == null || cartItem.getQuantity() < orderItemDTO.getQuantity()) {
                throw new RuntimeException("购物车中的商品数量已变化，请刷新后重试");
            }

            UserDO artist = validateArtistForProduct(product, orderItemDTO.getArtistId());
            if (shopId == null) {
                shopId = product.getShopId();
            } else if (!shopId.equals(product.getShopId())) {
                throw new RuntimeException("跨店铺商品请分开下单");
            }

            if (selectedArtistId == null) {
                selectedArtistId = artist.getId();
            } else if (!selectedArtistId.equals(artist.getId())) {
                throw new RuntimeException("不同美甲师的项目请分开下单");
            }

            LocalDateTime appointmentTime = parseAppointmentTime(orderItemDTO.getAppointmentTime());
            validateAppointmentTime(appointmentTime, product.getTitle());
            // The slot grows with quantity, e.g. a 60-minute product booked twice occupies 120
            // minutes from the chosen start.
            long serviceDurationMinutes = resolveServiceDurationMinutes(product) * orderItemDTO.getQuantity();
            LocalDateTime appointmentEndTime = appointmentTime.plusMinutes(serviceDurationMinutes);
            // The shop lookup goes through shopCache, so several items from one shop query it
            // once.
            validateBusinessHours(getShopFromCache(product.getShopId(), shopCache), appointmentTime, appointmentEndTime, product.getTitle());
            // Slots are only collected here; they are compared against each other and against the
            // artist's bookings after the loop, once every item is known.
            requestedSlots.add(new AppointmentSlot(product.getTitle(), appointmentTime, appointmentEndTime));

            collectTagNames(selectedTagNames, product.getTags());

            // Item subtotal from the current product price, e.g. 88.00 × 2 = 176.00, added to the
            // running total.
            BigDecimal itemTotal = product.getPrice().multiply(BigDecimal.valueOf(orderItemDTO.getQuantity()));
            totalAmount = totalAmount.add(itemTotal);

            OrderItemDO orderItem = new OrderItemDO();
            orderItem.setProductId(product.getId());
            orderItem.setQuantity(orderItemDTO.getQuantity());
            orderItem.setPrice(product.getPrice());
            // Stores the id from the request, which validateArtistForProduct has already checked
            // for this product.
            orderItem.setArtistId(orderItemDTO.getArtistId());
            orderItem.setAppointmentTime(appointmentTime);
            orderItems.add(orderItem);
        }

        // Runs the checks inside the order first, then locks the artist and compares against
        // stored bookings, so the lock is taken only after every item passed its own checks.
        validateRequestedSlotConflicts(requestedSlots);
        validateArtistScheduleConflicts(selectedArtistId, requestedSlots, productCache);

        // A zero total, e.g. only free products, is refused before coupon handling.
        if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
            throw new RuntimeException("订单金额无效");
        }

        // Tag names go to the coupon service as one comma-separated string.
        String productTagNames = String.join(",", selectedTagNames);
        List<UserCouponVO> availableCouponOptions = couponService.getAvailableCoupons(
                userId,
                productTagNames,
                totalAmount.doubleValue(),
                shopId
        );

        BigDecimal actualAmount = totalAmount;
        Long couponId = null;
        Long userCouponId = null;
        String couponSourceType = null;

        // An explicitly requested coupon wins. Without one, the best VIP coupon is applied
        // automatically unless the request opted out with NONE.
        CouponSelection couponSelection = resolveRequestedCoupon(orderDTO, availableCouponOptions);
        if (couponSelection == null && !isExplicitNoCoupon(orderDTO)) {
            couponSelection = selectBestSystemVipCoupon(availableCouponOptions, totalAmount);
        }

        if (couponSelection != null) {
            // 订单实际支付金额只按当前用户真实可用的优惠券重新校验，不信任前端提交结果。
            CouponDO coupon = couponMapper.selectById(couponSelection.getCouponId());
            if (coupon == null || Integer.valueOf(1).equals(coupon.getIsDelete()) || coupon.getStatus() != 1) {
                throw new RuntimeException("优惠券不存在或已失效");
            }
            // Shop-bound coupons must match the order's shop; a null shop id on either side skips
            // this check.
            if (shopId != null && coupon.getShopId() != null && !shopId.equals(coupon.getShopId())) {
                throw new RuntimeException("该优惠券不适用于当前店铺");
            }

            actualAmount = applyCouponDiscount(totalAmount, coupon);
            couponId = coupon.getId();
            userCouponId = couponSelection.getUserCouponId();
            couponSourceType = couponSelection.getSourceType();

            // Consumed only after all validations above, within the same transaction, so a later
            // failure rolls the consumption back.
            if (COUPON_SOURCE_USER.equals(couponSourceType)) {
                consumeUserCoupon(userCouponId, userId);
            }
        }

        // "ORD" + 14-digit stamp + first 8 characters of a random UUID in upper case, 25
        // characters in all; the random suffix separates orders made in the same second.
        String orderNo = "ORD" + LocalDateTime.now().format(ORDER_NO_TIME_FORMATTER) +
                UUID.randomUUID().toString().substring(0, 8).toUpperCase();

        OrderDO order = new OrderDO();
        order.setOrderNo(orderNo);
        order.setUserId(userId);
        order.setShopId(shopId);
        order.setTotalAmount(totalAmount);
        order.setActualAmount(actualAmount);
        order.setCouponId(couponId);
        order.setUserCouponId(userCouponId);
        order.setCouponSourceType(couponSourceType);
        // New orders start at status 1, the only status that cancel, process and complete accept.
        order.setStatus(1);
        order.setIsDelete(0);
        orderMapper.insert(order);

        // Each item is linked through order.getId(), read after the insert, so the items depend on
        // the insert filling in the generated id.
        for (OrderItemDO item : orderItems) {
            item.setOrderId(order.getId());
            item.setIsDelete(0);
            orderItemMapper.insert(item);
        }

        // Deletes the whole cart row for each ordered product, not just the ordered quantity, e.g.
        // cart 3 and order 2 still removes the row.
        for (OrderItemDTO orderItemDTO : orderItemDTOs) {
            QueryWrapper<CartDO> cartWrapper = new QueryWrapper<>();
            cartWrapper.eq("user_id", userId)
                    .eq("product_id", orderItemDTO.getProductId())
                    .eq("is_delete", 0);
            cartMapper.delete(cartWrapper);
        }

        return buildOrderVO(order);
    }

    @Override
    public List<OrderVO> getOrderList(Long userId) {
        List<OrderDO> orderList = orderMapper.selectByUserId(userId);
        List<OrderVO> orderVOList = new ArrayList<>();
        for (OrderDO order : orderList) {
            if (Integer.valueOf(1).equals(order.getIsDelete())) {
                continue;
            }
            orderVOList.add(buildOrderVO(order));
        }
        return orderVOList;
    }

    @Override
    public OrderVO getOrderDetail(Long orderId, Long userId) {
        OrderDO order = orderMapper.selectById(orderId);
        if (order == null || Integer.valueOf(1).equals(order.getIsDelete())) {
            throw new RuntimeException("订单不存在");
        }
        if (!order.getUserId().equals(userId)) {
            throw new RuntimeException("无权查看此订单");
        }
        return buildOrderVO(order);
    }

    @Override
    @Transactional
    public void cancelOrder(Long orderId, Long userId) {
        OrderDO order = orderMapper.selectById(orderId);
        if (order == null || Integer.valueOf(1).equals(order.getIsDelete())) {
            throw new RuntimeException("订单不存在");
        }
        if (!order.getUserId().equals(userId)) {
            throw new RuntimeException("无权操作此订单");
        }
        if (order.getStatus() != 1) {
            throw new RuntimeException("订单状态不允许取消");
        }

        order.setStatus(3);
        orderMapper.updateById(order);

        // 取消订单时, 如果当前单使用了用户优惠券，则把它恢复成可重新核销状态。
        restoreUserCoupon(order, userId);
    }

    @Override
    @Transactional
    public void processOrder(Long orderId, Integer status) {
        OrderDO order = orderMapper.selectById(orderId);
        if (order == null || Integer.valueOf(1).equals(order.getIsDelete())) {
            throw new RuntimeException("订单不存在");
        }
        if (status != 2 && status != 3) {
            throw new RuntimeException("无效的订单状态");
        }
        if (order.getStatus() != 1) {
            throw new RuntimeException("订单状态不允许处理");
        }

        order.setStatus(status);
        orderMapper.updateById(order);

        if (status == 3) {
            // 拒单时, 也按订单取消逻辑恢复已占用的优惠券。
            restoreUserCoupon(order, order.getUserId());
        }
    }

    @Override
    @Transactional
    public void completeArtistOrder(Long orderId, Long artistId) {
        OrderDO order = orderMapper.selectById(orderId);
        if (order == null || Integer.valueOf(1).equals(order.getIsDelete())) {
            throw new RuntimeException("订单不存在");
        }
        if (order.getStatus() != 1) {
            throw new RuntimeException("当前订单状态不允许完成");
        }

        List<OrderItemDO> activeItems = orderItemMapper.selectByOrderId(orderId).stream()
                .filter(item -> !Integer.valueOf(1).equals(item.getIsDelete()))
                .toList();
        if (activeItems.isEmpty()) {
            throw new RuntimeException("订单商品不存在");
        }

        boolean allBelongToArtist = activeItems.stream()
                .allMatch(item -> artistId.equals(item.getArtistId()));
        if (!allBelongToArtist) {
            throw new RuntimeException("只能完成全部由自己承接的订单");
        }

        order.setStatus(2);
        orderMapper.updateById(order);
    }

    @Override
    public List<OrderVO> getAllOrders() {
        List<OrderDO> orderList = orderMapper.selectList(
                new QueryWrapper<OrderDO>().eq("is_delete", 0)
        );
        List<OrderVO> orderVOList = new ArrayList<>();
        for (OrderDO order : orderList) {
            orderVOList.add(buildOrderVO(order));
        }
        return orderVOList;
    }

    @Override
    public List<OrderVO> getOrdersByArtistId(Long artistId) {
        List<OrderDO> orderList = orderMapper.selectByArtistId(artistId);
        List<OrderVO> orderVOList = new ArrayList<>();
        for (OrderDO order : orderList) {
            OrderVO orderVO = buildOrderVO(order, artistId);
            if (orderVO != null && orderVO.getItems() != null && !orderVO.getItems().isEmpty()) {
                orderVOList.add(orderVO);
            }
        }
        return orderVOList;
    }

    private OrderVO buildOrderVO(OrderDO order) {
        return buildOrderVO(order, null);
    }

    /**
     * With artistIdFilter null the view covers the whole order. With a filter it keeps only that
     * artist's items, omits the coupon name and replaces both amounts with the filtered subtotal.
     */
    private OrderVO buildOrderVO(OrderDO order, Long artistIdFilter) {
        OrderVO orderVO = new OrderVO();
        orderVO.setId(order.getId());
        orderVO.setOrderNo(order.getOrderNo());
        orderVO.setUserId(order.getUserId());
        orderVO.setShopId(order.getShopId());
        orderVO.setTotalAmount(order.getTotalAmount());
        orderVO.setActualAmount(order.getActualAmount());
        orderVO.setCouponId(order.getCouponId());
        orderVO.setUserCouponId(order.getUserCouponId());
        orderVO.setCouponSourceType(order.getCouponSourceType());
        orderVO.setStatus(order.getStatus());

        // 根据订单状态补好状态文本。
        switch (order.getStatus()) {
            case 1:
                orderVO.setStatusText("待使用");
                break;
            case 2:
                orderVO.setStatusText("已完成");
                break;
            case 3:
                orderVO.setStatusText("已取消");
                break;
            default:
                orderVO.setStatusText("未知状态");
        }

        // Coupon names are looked up only for unfiltered views; artist views get none.
        if (artistIdFilter == null && order.getCouponId() != null && order.getCouponId() > 0) {
            CouponDO coupon = couponMapper.selectById(order.getCouponId());
            if (coupon != null) {
                orderVO.setCouponName(coupon.getCouponName());
            }
        }

        orderVO.setCreateTime(order.getCreateTime());

        List<OrderItemVO> orderItemVOs = new ArrayList<>();
        BigDecimal filteredTotal = BigDecimal.ZERO;
        // Items are skipped when deleted, booked with a different artist under a filter, or when
        // their product row is missing.
        List<OrderItemDO> orderItems = orderItemMapper.selectByOrderId(order.getId());
        for (OrderItemDO item : orderItems) {
            if (Integer.valueOf(1).equals(item.getIsDelete())) {
                continue;
            }
            if (artistIdFilter != null && !artistIdFilter.equals(item.getArtistId())) {
                continue;
            }

            ProductDO product = productMapper.selectById(item.getProductId());
            if (product == null) {
                continue;
            }

            OrderItemVO itemVO = new OrderItemVO();
            itemVO.setId(item.getId());
            itemVO.setProductId(product.getId());
            itemVO.setProductTitle(product.getTitle());
            String imageFileIds = product.getImageFileIds();
            if (imageFileIds != null && !imageFileIds.isEmpty()) {
                // Image ids are comma-separated, and only the first one is turned into a file URL.
                String firstImageId = imageFileIds.split(",")[0];
                itemVO.setProductImage("/api/file/get/" + firstImageId);
            }
            itemVO.setQuantity(item.getQuantity());
            itemVO.setPrice(item.getPrice());
            // Uses the price stored on the item when the order was made, so later product price
            // changes do not alter old orders.
            itemVO.setTotalPrice(item.getPrice().multiply(BigDecimal.valueOf(item.getQuantity())));
            itemVO.setAppointmentTime(formatAppointmentTime(item.getAppointmentTime()));
            filteredTotal = filteredTotal.add(itemVO.getTotalPrice());

            if (item.getArtistId() != null) {
                itemVO.setArtistId(item.getArtistId());
                UserDO artist = userMapper.selectById(item.getArtistId());
                if (artist != null) {
                    itemVO.setArtistName(artist.getNickname());
                    itemVO.setArtistAvatar(artist.getAvatar());
                }
            }

            orderItemVOs.add(itemVO);
        }

        orderVO.setItems(orderItemVOs);

        // Artist views show the plain sum of that artist's item prices with no coupon applied,
        // e.g. items of 100 and 50 with 50 for this artist give 50 for both amounts.
        if (artistIdFilter != null) {
            orderVO.setTotalAmount(filteredTotal);
            orderVO.setActualAmount(filteredTotal);
        }
        return orderVO;
    }

    /**
     * Null, zero and negative quantities are all rejected.
     */
    private void validateOrderQuantity(Integer quantity) {
        if (quantity == null || quantity < 1) {
            throw new RuntimeException("订单商品数量必须大于 0");
        }
    }

    /**
     * Checks in order that an artist id was given and that the user exists, is not deleted, has
     * type 3, has status 1 and belongs to the product's shop. bookableArtists then narrows the
     * choice, and an empty list allows any such artist.
     */
    private UserDO validateArtistForProduct(ProductDO product, Long artistId) {
        if (artistId == null) {
            throw new RuntimeException("请为每个商品选择美甲师");
        }

        UserDO artist = userMapper.selectById(artistId);
        if (artist == null || Integer.valueOf(1).equals(artist.getIsDelete())) {
            throw new RuntimeException("美甲师不存在或已删除");
        }
        if (!Integer.valueOf(3).equals(artist.getType())) {
            throw new RuntimeException("指定用户不是美甲师");
        }
        if (!Integer.valueOf(1).equals(artist.getStatus())) {
            throw new RuntimeException("美甲师当前不可预约");
        }
        // Skipped when the product has no shop id; otherwise a null artist shop id also fails.
        if (product.getShopId() != null && !product.getShopId().equals(artist.getShopId())) {
            throw new RuntimeException("该美甲师不属于当前商品店铺");
        }

        if (product.getBookableArtists() == null || product.getBookableArtists().isEmpty()) {
            return artist;
        }

        String[] artistIds = product.getBookableArtists().split(",");
        boolean isBookable = false;
        for (String currentArtistId : artistIds) {
            // Entries are trimmed before comparing as text, e.g. "12, 15" accepts artist 15.
            if (currentArtistId.trim().equals(artistId.toString())) {
                isBookable = true;
                break;
            }
        }
        if (!isBookable) {
            throw new RuntimeException("该美甲师无法预约此商品");
        }
        return artist;
    }

    /*
     * 收集商品标签名称, 后续统一丢给券服务做筛选和推荐。
     */
    private void collectTagNames(Set<String> tagNames, String tags) {
        // Tags hold semicolon-separated tag ids; a null or blank value adds no names.
        if (tags == null || tags.isBlank()) {
            return;
        }
        // For "3;7;;x", ids 3 and 7 are looked up, the empty entry is skipped and "x" is dropped
        // by the NumberFormatException catch.
        for (String tagId : tags.split(";")) {
            if (tagId == null || tagId.isBlank()) {
                continue;
            }
            try {
                TagVO tagVO = tagService.getTagById(Long.parseLong(tagId.trim()));
                if (tagVO != null && tagVO.getTagName() != null && !tagVO.getTagName().isBlank()) {
                    tagNames.add(tagVO.getTagName());
                }
            } catch (NumberFormatException ignored) {
                // 非法标签编号直接跳过，避免因脏数据导致整笔订单中断。
            }
        }
    }

    /**
     * Blank and null input fail with the same message; otherwise the trimmed text must fit one of
     * the input formats.
     */
    private LocalDateTime parseAppointmentTime(String appointmentTime) {
        if (appointmentTime == null || appointmentTime.isBlank()) {
            throw new RuntimeException("请为每个商品选择预约时间");
        }

        String normalized = appointmentTime.trim();
        // A failed format is silently skipped; the error is raised only after every format has
        // failed.
        for (DateTimeFormatter formatter : APPOINTMENT_INPUT_FORMATTERS) {
            try {
                return LocalDateTime.parse(normalized, formatter);
            } catch (DateTimeParseException ignored) {
            }
        }
        throw new RuntimeException("预约时间格式不正确");
    }

    /**
     * An appointment equal to the current moment is rejected too, because isAfter is strict.
     */
    private void validateAppointmentTime(LocalDateTime appointmentTime, String productTitle) {
        if (!appointmentTime.isAfter(LocalDateTime.now())) {
            throw new RuntimeException("商品「" + productTitle + "」的预约时间必须晚于当前时间");
        }
    }

    /**
     * Skips the check when the shop is unknown, has no hours, has hours in an unreadable form or
     * has a closing time not after opening, so overnight hours such as 22:00-02:00 go unchecked.
     */
    private void validateBusinessHours(ShopDO shop,
                                       LocalDateTime appointmentTime,
                                       LocalDateTime appointmentEndTime,
                                       String productTitle) {
        if (shop == null || shop.getBusinessHours() == null || shop.getBusinessHours().isBlank()) {
            return;
        }

        // Full-width colon and dashes become ASCII so one pattern covers both forms.
        String normalizedBusinessHours = shop.getBusinessHours()
                .replace('：', ':')
                .replace('－', '-')
                .replace('—', '-')
                .trim();
        Matcher matcher = BUSINESS_HOURS_PATTERN.matcher(normalizedBusinessHours);
        if (!matcher.matches()) {
            return;
        }

        // "H:mm" accepts hours such as 9:30 and 09:30 alike.
        LocalTime openTime = LocalTime.parse(matcher.group(1), DateTimeFormatter.ofPattern("H:mm"));
        LocalTime closeTime = LocalTime.parse(matcher.group(2), DateTimeFormatter.ofPattern("H:mm"));
        if (!closeTime.isAfter(openTime)) {
            return;
        }

        // A booking whose end falls on a later date than its start always lies outside same-day
        // hours, so it is refused before the time comparison.
        if (!appointmentTime.toLocalDate().equals(appointmentEndTime.toLocalDate())) {
            throw new RuntimeException("商品「" + productTitle + "」的预约时间超出门店营业时间");
        }

        LocalTime appointmentStartTime = appointmentTime.toLocalTime();
        LocalTime appointmentCompleteTime = appointmentEndTime.toLocalTime();
        // With hours 10:00-20:00, a 19:00 start lasting 90 minutes ends at 20:30 and is refused,
        // while one ending exactly at 20:00 passes.
        if (appointmentStartTime.isBefore(openTime) || appointmentCompleteTime.isAfter(closeTime)) {
            throw new RuntimeException("商品「" + productTitle + "」的预约时间超出门店营业时间");
        }
    }

    /**
     * Null results are cached too, so a missing or deleted shop is queried once per order.
     */
    private ShopDO getShopFromCache(Long shopId, Map<Long, ShopDO> shopCache) {
        if (shopId == null) {
            return null;
        }
        if (shopCache.containsKey(shopId)) {
            return shopCache.get(shopId);
        }

        ShopDO shop = shopMapper.selectById(shopId);
        if (shop != null && Integer.valueOf(1).equals(shop.getIsDelete())) {
            shop = null;
        }
        shopCache.put(shopId, shop);
        return shop;
    }

    /**
     * Sorts in place by start time and compares neighbours. Every slot lasts at least one minute,
     * so any overlap also shows up between two adjacent slots.
     */
    private void validateRequestedSlotConflicts(List<AppointmentSlot> requestedSlots) {
        if (requestedSlots.size() <= 1) {
            return;
        }

        requestedSlots.sort(Comparator.comparing(AppointmentSlot::getStartTime));
        for (int i = 1; i < requestedSlots.size(); i++) {
            AppointmentSlot previous = requestedSlots.get(i - 1);
            AppointmentSlot current = requestedSlots.get(i);
            if (hasOverlap(previous.getStartTime(), previous.getEndTime(), current.getStartTime(), current.getEndTime())) {
                throw new RuntimeException("所选预约时间存在冲突，请调整「" + previous.getProductTitle() + "」和「" + current.getProductTitle() + "」的预约时间");
            }
        }
    }

    /**
     * Compares every requested slot with every stored booking of the artist; the lock taken here
     * is held until the transaction ends.
     */
    private void validateArtistScheduleConflicts(Long artistId,
                                                 List<AppointmentSlot> requestedSlots,
                                                 Map<Long, ProductDO> productCache) {
        if (artistId == null || requestedSlots.isEmpty()) {
            return;
        }

        // Locking the artist's row makes concurrent bookings of one artist check one after another.
        userMapper.selectOne(new QueryWrapper<UserDO>().eq("id", artistId).last("FOR UPDATE"));
        // Deleted rows and rows without a time are still skipped below, whatever the mapper query
        // already filters.
        List<OrderItemDO> existingAppointments = orderItemMapper.selectActiveAppointmentItemsByArtistId(artistId);
        if (existingAppointments == null || existingAppointments.isEmpty()) {
            return;
        }

        for (OrderItemDO existingItem : existingAppointments) {
            if (existingItem.getAppointmentTime() == null || Integer.valueOf(1).equals(existingItem.getIsDelete())) {
                continue;
            }

            ProductDO existingProduct = getProductFromCache(existingItem.getProductId(), productCache);
            if (existingProduct == null) {
                continue;
            }

            // Rebuilds each stored booking's length the same way as for new items, with a quantity
            // below 1 counted as 1.
            long existingDurationMinutes = resolveServiceDurationMinutes(existingProduct)
                    * Math.max(1, existingItem.getQuantity());
            LocalDateTime existingEndTime = existingItem.getAppointmentTime().plusMinutes(existingDurationMinutes);

            for (AppointmentSlot requestedSlot : requestedSlots) {
                if (hasOverlap(existingItem.getAppointmentTime(), existingEndTime, requestedSlot.getStartTime(), requestedSlot.getEndTime())) {
                    throw new RuntimeException("商品「" + requestedSlot.getProductTitle() + "」的预约时间与美甲师已有预约冲突，请重新选择");
                }
            }
        }
    }

    /**
     * Caches null results too, and does not look at the product's isDelete flag, so stored
     * bookings of removed products still block time.
     */
    private ProductDO getProductFromCache(Long productId, Map<Long, ProductDO> productCache) {
        if (productId == null) {
            return null;
        }
        if (productCache.containsKey(productId)) {
            return productCache.get(productId);
        }

        ProductDO product = productMapper.selectById(productId);
        productCache.put(productId, product);
        return product;
    }

    /**
     * Values from the first digit run are raised to at least 1, so "0 min" gives 1. Digits too
     * long for a long fall back to 60, and so does text with no digits.
     */
    private long resolveServiceDurationMinutes(ProductDO product) {
        if (product == null || product.getApproximateDuration() == null || product.getApproximateDuration().isBlank()) {
            return DEFAULT_SERVICE_DURATION_MINUTES;
        }

        Matcher matcher = DURATION_PATTERN.matcher(product.getApproximateDuration());
        if (matcher.find()) {
            try {
                return Math.max(1L, Long.parseLong(matcher.group(1)));
            } catch (NumberFormatException ignored) {
                return DEFAULT_SERVICE_DURATION_MINUTES;
            }
        }
        return DEFAULT_SERVICE_DURATION_MINUTES;
    }

    /**
     * Intervals are half-open: 10:00-11:00 and 11:00-12:00 do not overlap, so back-to-back
     * bookings are allowed.
     */
    private boolean hasOverlap(LocalDateTime startA, LocalDateTime endA, LocalDateTime startB, LocalDateTime endB) {
        return startA.isBefore(endB) && startB.isBefore(endA);
    }

    /**
     * Null stays null, so items without a time show none.
     */
    private String formatAppointmentTime(LocalDateTime appointmentTime) {
        if (appointmentTime == null) {
            return null;
        }
        return appointmentTime.format(APPOINTMENT_OUTPUT_FORMATTER);
    }

    /*
     * 显式选择 NONE 时代表用户放弃平台优惠, 后续即使有 VIP 券也不再自动抵扣。
     * 除此之外，未显式指定券时按“系统自动使用 VIP 券”处理。
     */
    private CouponSelection resolveRequestedCoupon(OrderDTO orderDTO, List<UserCouponVO> availableCoupons) {
        // A missing, zero or negative couponId means no explicit choice; the caller then decides
        // between opting out and the VIP default.
        if (orderDTO == null || orderDTO.getCouponId() == null || orderDTO.getCouponId() <= 0) {
            return null;
        }

        // The request's couponId is matched against each option's id. A source type, when given,
        // also has to match, case-insensitively after normalization.
        String requestedSourceType = normalizeCouponSourceType(orderDTO.getCouponSourceType());
        List<UserCouponVO> matchedCoupons = availableCoupons.stream()
                .filter(coupon -> orderDTO.getCouponId().equals(coupon.getId()))
                .filter(coupon -> requestedSourceType == null || requestedSourceType.equals(coupon.getSourceType()))
                .toList();
        if (matchedCoupons.isEmpty()) {
            throw new RuntimeException("当前订单不可使用所选优惠券");
        }

        // When one id matches several options, a user coupon is preferred, otherwise the first
        // match. Only user coupons carry the option id on as the user coupon row to consume.
        UserCouponVO selectedCoupon = matchedCoupons.stream()
                .filter(coupon -> COUPON_SOURCE_USER.equals(coupon.getSourceType()))
                .findFirst()
                .orElse(matchedCoupons.get(0));
        return new CouponSelection(selectedCoupon.getSourceType(), selectedCoupon.getCouponId(),
                COUPON_SOURCE_USER.equals(selectedCoupon.getSourceType()) ? selectedCoupon.getId() : null);
    }

    /**
     * Among SYSTEM_VIP options, picks the one with the largest computed discount on this total, or
     * returns null when there is none.
     */
    private CouponSelection selectBestSystemVipCoupon(List<UserCouponVO> availableCoupons, BigDecimal totalAmount) {
        return availableCoupons.stream()
                .filter(coupon -> COUPON_SOURCE_SYSTEM_VIP.equals(coupon.getSourceType()))
                .max(Comparator.comparing(coupon -> calculateCouponDiscountAmount(coupon, totalAmount)))
                .map(coupon -> new CouponSelection(coupon.getSourceType(), coupon.getCouponId(), null))
                .orElse(null);
    }

    /**
     * Trims and upper-cases, so " user_coupon " matches USER_COUPON; blank becomes null, meaning
     * any source.
     */
    private String normalizeCouponSourceType(String couponSourceType) {
        if (couponSourceType == null || couponSourceType.isBlank()) {
            return null;
        }
        return couponSourceType.trim().toUpperCase();
    }

    /**
     * True only when no couponId is sent and the source type is NONE in any case; NONE together
     * with a couponId is treated as an explicit choice.
     */
    private boolean isExplicitNoCoupon(OrderDTO orderDTO) {
        return orderDTO != null
                && orderDTO.getCouponId() == null
                && COUPON_SOURCE_NONE.equalsIgnoreCase(orderDTO.getCouponSourceType());
    }

    /**
     * Estimates the saving of an option, for ranking only. Type 1 is a rate on a base of ten, e.g.
     * 8.5 on 200.00 pays 170.00 and saves 30.00, and type 2 saves its reduce amount.
     */
    private BigDecimal calculateCouponDiscountAmount(UserCouponVO coupon, BigDecimal totalAmount) {
        if (coupon == null || totalAmount == null || totalAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }

        if (coupon.getCouponType() == 1 && coupon.getDiscountValue() != null && !coupon.getDiscountValue().isBlank()) {
            BigDecimal discountValue = new BigDecimal(coupon.getDiscountValue());
            // Rounds half-up to 2 places, e.g. 99.99 × 8.8 / 10 = 87.9912 becomes 87.99.
            BigDecimal discountedAmount = totalAmount.multiply(discountValue).divide(BigDecimal.TEN, 2, BigDecimal.ROUND_HALF_UP);
            return totalAmount.subtract(discountedAmount);
        }
        if (coupon.getCouponType() == 2 && coupon.getReduceAmount() != null && !coupon.getReduceAmount().isBlank()) {
            return new BigDecimal(coupon.getReduceAmount());
        }
        return BigDecimal.ZERO;
    }

    /**
     * Returns the amount to pay, not the saving. Type 1 gives 200.00 × 8.5 / 10 = 170.00. Type 2
     * subtracts and stops at zero, e.g. 30 off 20 gives 0. Any other type leaves the total
     * unchanged.
     */
    private BigDecimal applyCouponDiscount(BigDecimal totalAmount, CouponDO coupon) {
        if (coupon.getCouponType() == 1 && coupon.getDiscountValue() != null) {
            return totalAmount.multiply(coupon.getDiscountValue()).divide(BigDecimal.TEN, 2, BigDecimal.ROUND_HALF_UP);
        }
        if (coupon.getCouponType() == 2 && coupon.getReduceAmount() != null) {
            BigDecimal actualAmount = totalAmount.subtract(coupon.getReduceAmount());
            return actualAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : actualAmount;
        }
        return totalAmount;
    }

    /**
     * Reads the row under a lock, then requires it to exist, be undeleted, belong to this user and
     * have status 1 before marking it status 2 with a use time.
     */
    private void consumeUserCoupon(Long userCouponId, Long userId) {
        if (userCouponId == null) {
            throw new RuntimeException("用户优惠券信息缺失");
        }

        // The row lock makes a second order with the same coupon wait and then see it used.
        UserCouponDO userCoupon = userCouponMapper.selectOne(
                new QueryWrapper<UserCouponDO>().eq("id", userCouponId).last("FOR UPDATE"));
        if (userCoupon == null || Integer.valueOf(1).equals(userCoupon.getIsDelete())) {
            throw new RuntimeException("优惠券不存在或已失效");
        }
        if (!userId.equals(userCoupon.getUserId())) {
            throw new RuntimeException("优惠券不属于当前用户");
        }
        if (userCoupon.getStatus() == null || userCoupon.getStatus() != 1) {
            throw new RuntimeException("优惠券已被使用或不可用");
        }

        userCoupon.setStatus(2);
        userCoupon.setUseTime(LocalDateTime.now());
        userCouponMapper.updateById(userCoupon);
    }

    /*
     * 只有下单时真正扣过用户优惠券时才需要恢复。
     * VIP 自动抵扣不对应用户优惠券记录，因此无需恢复。
     */
    private void restoreUserCoupon(OrderDO order, Long userId) {
        if (order == null || !COUPON_SOURCE_USER.equals(order.getCouponSourceType()) || order.getUserCouponId() == null || userId == null) {
            return;
        }

        // Quietly does nothing when the row is gone, belongs to someone else or is not at status
        // 2, so repeated calls cannot unlock a coupon twice.
        UserCouponDO userCoupon = userCouponMapper.selectById(order.getUserCouponId());
        if (userCoupon == null || !userId.equals(userCoupon.getUserId())) {
            return;
        }
        if (userCoupon.getStatus() == null || userCoupon.getStatus() != 2) {
            return;
        }

        // Back to status 1 with the use time cleared, ready for another order.
        userCoupon.setStatus(1);
        userCoupon.setUseTime(null);
        userCouponMapper.updateById(userCoupon);
    }

    /**
     * Holds the coupon picked for an order; userCouponId is set only for USER_COUPON selections
     * and stays null for VIP ones.
     */
    private static final class CouponSelection {
        private final String sourceType;
        private final Long couponId;
        private final Long userCouponId;

        private CouponSelection(String sourceType, Long couponId, Long userCouponId) {
            this.sourceType = sourceType;
            this.couponId = couponId;
            this.userCouponId = userCouponId;
        }

        private String getSourceType() {
            return sourceType;
        }

        private Long getCouponId() {
            return couponId;
        }

        private Long getUserCouponId() {
            return userCouponId;
        }
    }

    /**
     * One requested booking as a half-open interval from start to end; the product title is kept
     * only for error messages.
     */
    private static final class AppointmentSlot {
        private final String productTitle;
        private final LocalDateTime startTime;
        private final LocalDateTime endTime;

        private AppointmentSlot(String productTitle, LocalDateTime startTime, LocalDateTime endTime) {
            this.productTitle = productTitle;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        private String getProductTitle() {
            return productTitle;
        }

        private LocalDateTime getStartTime() {
            return startTime;
        }

        private LocalDateTime getEndTime() {
            return endTime;
        }
    }
}
