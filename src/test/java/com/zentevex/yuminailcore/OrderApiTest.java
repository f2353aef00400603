/*
 * Drives the order endpoints end to end. Each test starts from a fresh shop open 9:00-21:00 with a
 * manager, two artists, two tags, a 100 manicure bookable with either artist, an 80 tips bookable
 * only with artist A, and one customer. Orders are built as item maps by the builders below.
 * /order/create only accepts items already in the customer's cart, so every placement is preceded
 * by cart.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Job 15 and the order rules: booking from the cart, slots, shop hours, one shop and artist, coupons. */
class OrderApiTest extends ApiTestSupport {

    /**
     * Tomorrow keeps every slot in the future whatever hour the tests run, so only the case that
     * uses yesterday breaks the past-time rule; it is computed once when the class loads.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    private Long shopId;
    private String manager;
    private String artistAccount;
    private Long artistA;
    private Long artistB;
    private Long tagA;
    private Long tagB;
    /** 100, 60 minutes, tags A and B, artists A and B. */
    private Long manicure;
    /** 80, 30 minutes, tag B, artist A only. */
    private Long tips;
    private String customer;

    @BeforeEach
    void shopWithArtistsAndProducts() {
        shopId = createShop("9:00-21:00");
        manager = managerToken(shopId);
        artistAccount = unique("artist");
        // The first test later signs in to the back office with this account, so its name is kept
        // alongside the id.
        artistA = createUser(adminToken(shopId), artistAccount, 3, shopId);
        artistB = createUser(adminToken(shopId), unique("artist"), 3, shopId);
        tagA = createTag(manager, unique("gel"));
        tagB = createTag(manager, unique("french"));
        // Tags are joined with ';' and artists with ','. The duration has a unit suffix here and
        // is a bare number for tips, and the slot checks treat both as minutes.
        manicure = createProduct(manager, unique("manicure"), 100, tagA + ";" + tagB, "60分钟", artistA + "," + artistB);
        tips = createProduct(manager, unique("tips"), 80, tagB.toString(), "30", artistA.toString());
        customer = customerToken(shopId);
    }

    private static Map<String, Object> item(Long productId, Long artistId, String time) {
        // The time is written as date, space and hour:minute; the order detail reports it back
        // with seconds added.
        return Map.of("productId", productId, "quantity", 1, "artistId", artistId, "appointmentTime", TOMORROW + " " + time);
    }

    @SafeVarargs
    private static Map<String, Object> order(Map<String, Object>... items) {
        // Copied into a HashMap because Map.of is immutable and withCoupon still has to add keys.
        return new HashMap<>(Map.of("items", List.of(items)));
    }

    private static Map<String, Object> withCoupon(Map<String, Object> order, Object couponId, String sourceType) {
        // A null couponId leaves the key out, while the source type is always written, even as
        // null, which the HashMap from order allows.
        if (couponId != null) {
            order.put("couponId", couponId);
        }
        order.put("couponSourceType", sourceType);
        return order;
    }

    /**
     * Adds one of each product. A placed order empties the cart, so each new order needs a fresh
     * call.
     */
    private void cart(String token, Long... productIds) {
        for (Long productId : productIds) {
            ok(HttpMethod.POST, "/cart/add", token, Map.of("productId", productId, "quantity", 1));
        }
    }

    private JsonNode place(String token, Map<String, Object> order) {
        return ok(HttpMethod.POST, "/order/create", token, order);
    }

    private String refused(String token, Map<String, Object> order) {
        return error(HttpMethod.POST, "/order/create", token, order);
    }

    private String status(String token, long orderId) {
        return ok(HttpMethod.GET, "/order/detail/" + orderId, token, null).get("statusText").asText();
    }

    @Test
    void customerBooksFromTheCartCancelsAndTheArtistAndShopFinishOrders() {
        // The cart is still empty, so the first attempt is refused.
        assertThat(refused(customer, order(item(manicure, artistA, "10:00")))).isEqualTo("请先将商品加入购物车后再结算");
        cart(customer, manicure, tips);
        // The same artist takes both items back to back: manicure 10:00-11:00, then tips from
        // 11:00, for a total of 100 + 80 = 180.
        JsonNode first = place(customer, order(item(manicure, artistA, "10:00"), item(tips, artistA, "11:00")));
        assertThat(first.get("totalAmount").decimalValue()).isEqualByComparingTo("180");
        assertThat(ok(HttpMethod.GET, "/cart/list", customer, null).size()).isZero();
        long firstId = first.get("id").asLong();
        assertThat(ids(ok(HttpMethod.GET, "/order/list", customer, null))).contains(String.valueOf(firstId));
        assertThat(ok(HttpMethod.GET, "/order/detail/" + firstId, customer, null).get("items").findValuesAsText("appointmentTime"))
                .containsExactly(TOMORROW + " 10:00:00", TOMORROW + " 11:00:00");
        assertThat(error(HttpMethod.GET, "/order/detail/" + firstId, customerToken(shopId), null)).isEqualTo("无权查看此订单");
        ok(HttpMethod.PUT, "/order/cancel/" + firstId, customer, null);
        assertThat(status(customer, firstId)).isEqualTo("已取消");
        // A second cancel is refused because the order is no longer in a cancellable status.
        assertThat(error(HttpMethod.PUT, "/order/cancel/" + firstId, customer, null)).isEqualTo("订单状态不允许取消");

        cart(customer, manicure);
        // Both orders take 13:00 but with different artists, so neither blocks the other.
        long forA = place(customer, order(item(manicure, artistA, "13:00"))).get("id").asLong();
        cart(customer, manicure);
        long forB = place(customer, order(item(manicure, artistB, "13:00"))).get("id").asLong();

        String artist = backOfficeLogin(artistAccount, "pw123456", shopId);
        assertThat(ids(ok(HttpMethod.GET, "/order/artist/list", artist, null)))
                .contains(String.valueOf(forA)).doesNotContain(String.valueOf(forB));
        // Artist A may only complete orders whose items are all theirs, so B's order is refused
        // and A's own order then completes.
        assertThat(error(HttpMethod.PUT, "/order/artist/complete/" + forB, artist, null)).isEqualTo("只能完成全部由自己承接的订单");
        ok(HttpMethod.PUT, "/order/artist/complete/" + forA, artist, null);
        assertThat(status(customer, forA)).isEqualTo("已完成");

        assertThat(ids(ok(HttpMethod.GET, "/order/admin/list", manager, null))).contains(String.valueOf(forB));
        assertThat(error(HttpMethod.PUT, "/order/admin/process/" + forB + "?status=2", managerToken(createShop("9:00-21:00")), null))
                .isEqualTo("无权处理其他店铺订单");
        // Status 3 cancels the order. After that even status 2, which completes orders elsewhere,
        // is refused.
        ok(HttpMethod.PUT, "/order/admin/process/" + forB + "?status=3", manager, null);
        assertThat(status(customer, forB)).isEqualTo("已取消");
        assertThat(error(HttpMethod.PUT, "/order/admin/process/" + forB + "?status=2", manager, null)).isEqualTo("订单状态不允许处理");
    }

    @Test
    void backOfficeOrderPagesAndStatusStayInTheShop() {
        cart(customer, manicure);
        JsonNode first = place(customer, order(item(manicure, artistA, "10:00")));
        cart(customer, tips);
        long second = place(customer, order(item(tips, artistA, "12:00"))).get("id").asLong();

        // Page 1 of size 1 holds one row while total still counts both of the shop's orders.
        JsonNode page = ok(HttpMethod.GET, "/admin/order/list?page=1&size=1", manager, null);
        assertThat(page.get("total").asLong()).isEqualTo(2);
        assertThat(page.get("list").size()).isEqualTo(1);
        assertThat(ids(ok(HttpMethod.GET, "/admin/order/list?keyword=" + first.get("orderNo").asText(), manager, null).get("list")))
                .containsExactly(first.get("id").asText());
        String otherManager = managerToken(createShop("9:00-21:00"));
        assertThat(ok(HttpMethod.GET, "/admin/order/list", otherManager, null).get("total").asLong()).isZero();
        assertThat(error(HttpMethod.PUT, "/admin/order/update-status/" + second + "?status=2", otherManager, null))
                .isEqualTo("无权处理其他店铺订单");

        assertThat(ok(HttpMethod.PUT, "/admin/order/update-status/" + second + "?status=2", manager, null).asBoolean()).isTrue();
        assertThat(ids(ok(HttpMethod.GET, "/admin/order/list?status=2", manager, null).get("list"))).containsExactly(String.valueOf(second));
        assertThat(status(customer, second)).isEqualTo("已完成");
    }

    @Test
    void bookingsStayInShopHoursInTheFutureAndOffOtherBookingsOfTheArtist() {
        cart(customer, manicure, tips);
        // The 60-minute manicure at 20:30 would run to 21:30, past closing; 08:30 starts before
        // opening.
        assertThat(refused(customer, order(item(manicure, artistA, "20:30")))).endsWith("的预约时间超出门店营业时间");
        assertThat(refused(customer, order(item(manicure, artistA, "08:30")))).endsWith("的预约时间超出门店营业时间");
        assertThat(refused(customer, order(Map.of("productId", manicure, "quantity", 1, "artistId", artistA,
                "appointmentTime", LocalDate.now().minusDays(1) + " 10:00")))).endsWith("的预约时间必须晚于当前时间");
        // Inside one order, the manicure holds artist A until 11:00, so tips at 10:30 clash.
        assertThat(refused(customer, order(item(manicure, artistA, "10:00"), item(tips, artistA, "10:30"))))
                .startsWith("所选预约时间存在冲突");
        // One slot ending at 11:00 and the next starting at 11:00 do not overlap, so this order
        // holds artist A from 10:00 to 11:30.
        long booked = place(customer, order(item(manicure, artistA, "10:00"), item(tips, artistA, "11:00"))).get("id").asLong();

        String other = customerToken(shopId);
        ok(HttpMethod.POST, "/cart/add", other, Map.of("productId", manicure, "quantity", 2));
        // Two of a 60-minute product from 19:30 end at 21:30, after closing.
        assertThat(refused(other, order(Map.of("productId", manicure, "quantity", 2, "artistId", artistB,
                "appointmentTime", TOMORROW + " 19:30")))).endsWith("的预约时间超出门店营业时间");
        // 10:30 falls inside the booked manicure and 11:15 inside the booked tips, so another
        // customer is refused both.
        assertThat(refused(other, order(item(manicure, artistA, "10:30")))).endsWith("的预约时间与美甲师已有预约冲突，请重新选择");
        assertThat(refused(other, order(item(manicure, artistA, "11:15")))).endsWith("的预约时间与美甲师已有预约冲突，请重新选择");
        // 09:00-10:00 ends just as the existing booking begins, so it is accepted.
        place(other, order(item(manicure, artistA, "09:00")));

        // Cancelling frees 10:00-11:30, so 10:30 is then accepted beside the 09:00 booking.
        ok(HttpMethod.PUT, "/order/cancel/" + booked, customer, null);
        cart(other, manicure);
        place(other, order(item(manicure, artistA, "10:30")));
    }

    @Test
    void anOrderHoldsOneShopAndOneArtistTheProductCanBookWith() {
        Long otherShop = createShop("9:00-21:00");
        Long otherArtist = createUser(adminToken(otherShop), unique("artist"), 3, otherShop);
        Long elsewhere = createProduct(managerToken(otherShop), unique("west"), 120, "", "60", otherArtist.toString());
        cart(customer, manicure, tips, elsewhere);
        // Items from two shops are refused in one order, as are items for two artists in the same
        // shop.
        assertThat(refused(customer, order(item(manicure, artistA, "10:00"), item(elsewhere, otherArtist, "12:00"))))
                .isEqualTo("跨店铺商品请分开下单");
        assertThat(refused(customer, order(item(manicure, artistB, "10:00"), item(tips, artistA, "12:00"))))
                .isEqualTo("不同美甲师的项目请分开下单");
        assertThat(refused(customer, order(item(tips, artistB, "10:00")))).isEqualTo("该美甲师无法预约此商品");
        // The other shop's artist is not listed for tips either, yet the reply names the shop
        // mismatch, so that check decides first.
        assertThat(refused(customer, order(item(tips, otherArtist, "10:00")))).isEqualTo("该美甲师不属于当前商品店铺");
    }

    private Long createCoupon(Map<String, Object> coupon) {
        // The caller's immutable map is copied, then given a unique code and name, 100 copies and
        // a validity window wide enough for any run; putAll overwrites any of these keys the
        // caller set.
        Map<String, Object> body = new HashMap<>(coupon);
        body.putAll(Map.of("couponCode", unique("C"), "couponName", unique("coupon"), "totalCount", 100,
                "startTime", "2020-01-01T00:00:00", "endTime", "2099-01-01T00:00:00"));
        return ok(HttpMethod.POST, "/coupon/create?shopId=" + shopId, manager, body).asLong();
    }

    /** The id of the customer's unused copy of the coupon. */
    private long userCouponId(String token, Long couponId) {
        // Status 1 lists the unused copies. The copy's own id, not the coupon id, is what an order
        // sends as couponId; finding none fails the test.
        for (JsonNode userCoupon : ok(HttpMethod.GET, "/coupon/user/list?status=1", token, null)) {
            if (userCoupon.get("couponId").asLong() == couponId) {
                return userCoupon.get("id").asLong();
            }
        }
        throw new AssertionError("no unused copy of coupon " + couponId);
    }

    @Test
    void theOrderAppliesTheChosenCouponOrTheBestVipAutoCouponUnlessNone() {
        // A fixed 30 off orders of at least 150 with tag A or B items; both products carry tag B.
        Long minus30 = createCoupon(Map.of("couponType", 2, "minAmount", 150, "reduceAmount", 30,
                "availableTagIds", List.of(tagA, tagB)));
        Long off15 = createCoupon(Map.of("couponType", 1, "discountValue", 8.5, "minAmount", 0));
        Long customerId = ok(HttpMethod.GET, "/user/info", customer, null).get("id").asLong();
        ok(HttpMethod.POST, "/coupon/assign?userId=" + customerId + "&couponId=" + minus30 + "&shopId=" + shopId, manager, null);
        ok(HttpMethod.POST, "/coupon/assign?userId=" + customerId + "&couponId=" + off15 + "&shopId=" + shopId, manager, null);

        cart(customer, manicure, tips);
        long minus30Copy = userCouponId(customer, minus30);
        // 180 meets the 150 minimum, so 30 comes off: 180 - 30 = 150.
        JsonNode reduced = place(customer, withCoupon(order(item(manicure, artistA, "10:00"), item(tips, artistA, "11:00")),
                minus30Copy, "USER_COUPON"));
        assertThat(reduced.get("actualAmount").decimalValue()).isEqualByComparingTo("150");
        assertThat(reduced.get("couponSourceType").asText()).isEqualTo("USER_COUPON");
        assertThat(ok(HttpMethod.GET, "/coupon/user/list?status=2", customer, null).findValuesAsText("couponId"))
                .containsExactly(minus30.toString());
        ok(HttpMethod.PUT, "/order/cancel/" + reduced.get("id").asLong(), customer, null);
        // Cancelling returns the same copy to the unused list.
        assertThat(userCouponId(customer, minus30)).isEqualTo(minus30Copy);

        cart(customer, manicure);
        // One manicure is only 100, under the 150 minimum. The refusal keeps both the cart and the
        // 14:00 slot, which the next order then uses.
        assertThat(refused(customer, withCoupon(order(item(manicure, artistA, "14:00")), minus30Copy, "USER_COUPON")))
                .isEqualTo("当前订单不可使用所选优惠券");
        // A coupon sent without a source type is still applied: discountValue 8.5 turns 100 into
        // 85.
        JsonNode discounted = place(customer, withCoupon(order(item(manicure, artistA, "14:00")),
                userCouponId(customer, off15), null));
        assertThat(discounted.get("actualAmount").decimalValue()).isEqualByComparingTo("85");
        assertThat(discounted.get("couponId").asLong()).isEqualTo(off15);

        ok(HttpMethod.POST, "/vip-benefit/create", manager, Map.of("benefitInfo", "gold", "requiredVipLevel", "黄金",
                "levelRank", 3, "rechargeThreshold", 1000, "status", 1));
        String vip = customerToken(shopId);
        Long vipId = ok(HttpMethod.GET, "/user/info", vip, null).get("id").asLong();
        ok(HttpMethod.POST, "/admin/user/" + vipId + "/vip/override", manager, Map.of("vipLevel", "黄金"));
        // The new customer holds no assigned coupons, so only the automatic VIP coupon from the
        // overridden level is offered at price 100.
        JsonNode options = ok(HttpMethod.GET, "/coupon/available?productPrice=100&shopId=" + shopId, vip, null);
        assertThat(options.findValuesAsText("sourceType")).containsExactly("SYSTEM_VIP");
        assertThat(options.get(0).get("couponName").asText()).isEqualTo("黄金VIP自动90折券");

        cart(vip, manicure);
        // With no coupon fields the automatic VIP coupon applies: 100 becomes 90.
        JsonNode auto = place(vip, order(item(manicure, artistB, "10:00")));
        assertThat(auto.get("actualAmount").decimalValue()).isEqualByComparingTo("90");
        assertThat(auto.get("couponSourceType").asText()).isEqualTo("SYSTEM_VIP");
        cart(vip, manicure);
        // 12:00 keeps clear of artist B's 10:00 booking. Source type NONE turns the automatic
        // coupon off, leaving the full 100 and a null couponId.
        JsonNode none = place(vip, withCoupon(order(item(manicure, artistB, "12:00")), null, "NONE"));
        assertThat(none.get("actualAmount").decimalValue()).isEqualByComparingTo("100");
        assertThat(none.get("couponId").isNull()).isTrue();
    }
}
