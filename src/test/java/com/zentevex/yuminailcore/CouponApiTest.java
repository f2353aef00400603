/*
 * Walks the coupon life cycle in one shop. A manager creates a spend-and-reduce coupon limited to
 * one tag and a discount coupon that excludes another tag, then updates and deletes a third and
 * pages the shop's list. The coupons reach two customers by single assignment and by bulk
 * distribution. A customer's held copies are then matched against a price and product tags, and
 * used once by their owner. Every step relies on the counts left by the ones before, so the order
 * of statements matters.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Job 16: coupons made in the back office, then held, matched and used by customers. */
class CouponApiTest extends ApiTestSupport {

    @Test
    void createUpdateDeleteAssignDistributeListMatchAndUse() {
        Long shopId = createShop("9:00-21:00");
        String manager = managerToken(shopId);
        String gel = unique("gel");
        String art = unique("art");
        Long gelTag = createTag(manager, gel);
        Long artTag = createTag(manager, art);
        // Manager coupon calls carry shopId as a query parameter; the update below shows that a
        // wrong shopId is refused.
        String scope = "?shopId=" + shopId;
        // Type 2 takes 30 off from a 150 spend, valid only for the gel tag; the same map is used
        // for the spare coupon and as the update body.
        Map<String, Object> minus30 = Map.of("couponCode", unique("M"), "couponName", "满150减30", "couponType", 2,
                "minAmount", 150, "reduceAmount", 30, "totalCount", 10, "startTime", "2020-01-01T00:00:00",
                "endTime", "2099-01-01T00:00:00", "availableTagIds", List.of(gelTag));
        Long reduction = ok(HttpMethod.POST, "/coupon/create" + scope, manager, minus30).asLong();
        // Type 1 with discountValue 8.5, which the available-coupon check below treats as 15% off;
        // only 4 copies exist in total.
        Long discount = ok(HttpMethod.POST, "/coupon/create" + scope, manager, Map.of("couponCode", unique("D"),
                "couponName", "85折", "couponType", 1, "discountValue", 8.5, "totalCount", 4,
                "startTime", "2020-01-01T00:00:00", "endTime", "2099-01-01T00:00:00", "unavailableTagIds", List.of(artTag))).asLong();
        Long spare = ok(HttpMethod.POST, "/coupon/create" + scope, manager, minus30).asLong();

        JsonNode detail = ok(HttpMethod.GET, "/coupon/detail/" + reduction, manager, null);
        assertThat(detail.get("couponTypeName").asText()).isEqualTo("满减券");
        assertThat(detail.get("availableTags").findValuesAsText("id")).containsExactly(gelTag.toString());
        assertThat(ok(HttpMethod.GET, "/coupon/detail/" + discount, manager, null).get("unavailableTags")
                .findValuesAsText("id")).containsExactly(artTag.toString());
        // Under a shop id 1000 past this one, the update returns false instead of an error.
        assertThat(ok(HttpMethod.PUT, "/coupon/update/" + spare + "?shopId=" + (shopId + 1000), manager, minus30).asBoolean()).isFalse();
        // Copied into a HashMap because the Map.of original cannot be changed.
        Map<String, Object> renamed = new HashMap<>(minus30);
        renamed.put("couponName", "renamed");
        assertThat(ok(HttpMethod.PUT, "/coupon/update/" + spare + scope, manager, renamed).asBoolean()).isTrue();
        assertThat(ok(HttpMethod.GET, "/coupon/detail/" + spare, manager, null).get("couponName").asText()).isEqualTo("renamed");
        assertThat(ok(HttpMethod.DELETE, "/coupon/delete/" + spare + scope, manager, null).asBoolean()).isTrue();
        // The detail of a deleted coupon succeeds with null data.
        assertThat(ok(HttpMethod.GET, "/coupon/detail/" + spare, manager, null).isNull()).isTrue();
        // Three VIP auto coupons from the shop's creation, plus the two left here.
        JsonNode page = ok(HttpMethod.GET, "/coupon/list?page=2&size=3&shopId=" + shopId, manager, null);
        // With 5 coupons, page 2 of size 3 holds items 4 and 5, hence two entries.
        assertThat(page.get("total").asInt()).isEqualTo(5);
        assertThat(page.get("list").size()).isEqualTo(2);

        String customer = customerToken(shopId);
        String other = customerToken(shopId);
        Long customerId = ok(HttpMethod.GET, "/user/info", customer, null).get("id").asLong();
        Long otherId = ok(HttpMethod.GET, "/user/info", other, null).get("id").asLong();
        String assign = "/coupon/assign?userId=" + customerId + "&shopId=" + shopId + "&couponId=";
        assertThat(ok(HttpMethod.POST, assign + reduction, manager, null).asBoolean()).isTrue();
        // Assigning the same coupon to the same user a second time returns false, so a single
        // assign gives at most one copy.
        assertThat(ok(HttpMethod.POST, assign + reduction, manager, null).asBoolean()).isFalse();
        // A customer token gets 403 on assignment.
        assertThat(exchange(HttpMethod.POST, assign + reduction, customer, null).getStatusCodeValue()).isEqualTo(403);
        String distribute = "/coupon/distribute?couponId=" + discount + "&userIds=" + customerId + "," + otherId + "&shopId=" + shopId;
        // Twenty copies for each of two users exceeds the total of 4 and is refused as a whole;
        // two each uses exactly the 4.
        assertThat(ok(HttpMethod.POST, distribute + "&quantity=20", manager, null).asBoolean()).isFalse();
        assertThat(ok(HttpMethod.POST, distribute + "&quantity=2", manager, null).asBoolean()).isTrue();
        // The customer now holds one reduction copy and two discount copies.
        assertThat(ok(HttpMethod.GET, "/coupon/user/list", customer, null).findValuesAsText("couponId"))
                .containsExactlyInAnyOrder(reduction.toString(), discount.toString(), discount.toString());

        String available = "/coupon/available?shopId=" + shopId + "&productPrice=";
        JsonNode for160 = ok(HttpMethod.GET, available + "160&productTags=" + gel, customer, null);
        // Largest saving first: 30 off beats 15% of 160.
        assertThat(for160.findValuesAsText("couponId")).containsExactly(reduction.toString(), discount.toString(), discount.toString());
        // At 100 the 150 minimum is not met, so only the two discount copies match.
        assertThat(ok(HttpMethod.GET, available + "100&productTags=" + gel, customer, null).findValuesAsText("couponId"))
                .containsExactly(discount.toString(), discount.toString());
        // The art tag is excluded by the discount coupon and is not among the reduction coupon's
        // tags, so nothing matches.
        assertThat(ok(HttpMethod.GET, available + "200&productTags=" + art, customer, null).size()).isZero();

        // Row 1 is a discount copy; its id is the user-coupon id, not the coupon id.
        long copy = for160.get(1).get("id").asLong();
        // Another customer cannot use the copy; its owner can use it once, and after that it
        // counts as spent.
        assertThat(ok(HttpMethod.POST, "/coupon/use?userCouponId=" + copy, other, null).asBoolean()).isFalse();
        assertThat(ok(HttpMethod.POST, "/coupon/use?userCouponId=" + copy, customer, null).asBoolean()).isTrue();
        assertThat(ok(HttpMethod.POST, "/coupon/use?userCouponId=" + copy, customer, null).asBoolean()).isFalse();
        // status=2 lists used copies and status=1 unused ones, as the loop below relies on.
        assertThat(ok(HttpMethod.GET, "/coupon/user/list?status=2", customer, null).findValuesAsText("id"))
                .containsExactly(String.valueOf(copy));
        // Copies handed out up to the total stay usable, and only a use counts.
        assertThat(ok(HttpMethod.GET, "/coupon/detail/" + discount, manager, null).get("remainingCount").asInt()).isEqualTo(3);

        // Created with no endTime and no tag lists; assigning and using it checks that an
        // open-ended coupon still works.
        Long noEnd = ok(HttpMethod.POST, "/coupon/create" + scope, manager, Map.of("couponCode", unique("N"),
                "couponName", "no end", "couponType", 1, "discountValue", 9, "totalCount", 5, "startTime", "2020-01-01T00:00:00")).asLong();
        assertThat(ok(HttpMethod.POST, assign + noEnd, manager, null).asBoolean()).isTrue();
        // assign returns only a boolean, so the held copy of noEnd is found by scanning the unused
        // list.
        for (JsonNode held : ok(HttpMethod.GET, "/coupon/user/list?status=1", customer, null)) {
            if (held.get("couponId").asLong() == noEnd) {
                assertThat(ok(HttpMethod.POST, "/coupon/use?userCouponId=" + held.get("id").asText(), customer, null).asBoolean()).isTrue();
            }
        }
        assertThat(ok(HttpMethod.GET, "/coupon/user/list?status=2", customer, null).findValuesAsText("couponId")).contains(noEnd.toString());
    }
}
