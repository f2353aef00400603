/*
 * Exercises seven plain record endpoints with the same steps of create, update, get, filtered list
 * and delete, as the admin of a fresh shop. Each test fills its filter fields with a per-test key,
 * and sometimes key + 1, so the user, shop, product and similar lists hold only its own rows.
 * Comment and effect diagram deletes are also checked in the database through JdbcTemplate: the
 * row stays with is_delete set to 1 while the API hides it. The other deletes are checked only by
 * the get returning null. The last test shows every endpoint reporting false for update and delete
 * of an id that matches no row.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

class PlainRecordApiTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private String token;
    /** A number no other test uses as a user, shop or product id, so filtered lists hold only our rows. */
    private long key;

    @BeforeEach
    void signIn() {
        token = adminToken(createShop("9:00-21:00"));
        // The remainder keeps the offset under one billion in size, so key stays below two billion
        // and differs between runs; key + 1 is used too, so it must be free as well.
        key = 1_000_000_000L + System.nanoTime() % 1_000_000_000L;
    }

    private long create(String base, Map<String, Object> body) {
        // Every base path follows the same /create, /update/{id}, /get/{id} and /delete/{id}
        // shape, so these helpers serve all seven record types.
        return ok(HttpMethod.POST, base + "/create", token, body).asLong();
    }

    private boolean update(String base, long id, Map<String, Object> body) {
        // Update and delete answer with a boolean, which is false when no row matched, as the last
        // test shows.
        return ok(HttpMethod.PUT, base + "/update/" + id, token, body).asBoolean();
    }

    private JsonNode get(String path) {
        return ok(HttpMethod.GET, path, token, null);
    }

    private boolean delete(String base, long id) {
        return ok(HttpMethod.DELETE, base + "/delete/" + id, token, null).asBoolean();
    }

    private List<String> ids(String path) {
        // findValuesAsText searches the whole tree, so id fields nested anywhere in the response
        // are collected.
        return get(path).findValuesAsText("id");
    }

    private static Map<String, Object> with(Map<String, Object> body, String key, Object value) {
        // Returns a changed copy and leaves body untouched, so one base body serves several rows.
        Map<String, Object> copy = new HashMap<>(body);
        copy.put(key, value);
        return copy;
    }

    private Integer isDelete(String table, long id) {
        // The id is bound as a parameter. queryForObject throws when no row matches, so this only
        // works because a soft-deleted row still exists.
        return jdbcTemplate.queryForObject("SELECT is_delete FROM " + table + " WHERE id = ?", Integer.class, id);
    }

    @Test
    void comments() {
        // Using key for user, shop and product lets all three filtered lists be checked for
        // exactly these two rows.
        Map<String, Object> body = Map.of("userId", key, "shopId", key, "productId", key, "commentContent", "nice");
        long first = create("/comment", body);
        long reply = create("/comment", with(body, "parentCommentId", first));
        // The edit keeps parentCommentId, so the parent list still finds the reply.
        Map<String, Object> edited = with(with(body, "parentCommentId", first), "commentContent", "edited");
        assertThat(update("/comment", reply, edited)).isTrue();
        assertThat(get("/comment/get/" + reply).get("commentContent").asText()).isEqualTo("edited");
        assertThat(ids("/comment/list/all")).contains(String.valueOf(first), String.valueOf(reply));
        for (String list : new String[] {"user", "shop", "product"}) {
            assertThat(ids("/comment/list/" + list + "/" + key))
                    .containsExactlyInAnyOrder(String.valueOf(first), String.valueOf(reply));
        }
        assertThat(ids("/comment/list/parent/" + first)).containsExactly(String.valueOf(reply));
        assertThat(delete("/comment", reply)).isTrue();
        // The deleted reply keeps its row with is_delete 1, while every list below stops showing
        // it.
        assertThat(isDelete("t_comment", reply)).isEqualTo(1);
        assertThat(ids("/comment/list/all")).contains(String.valueOf(first)).doesNotContain(String.valueOf(reply));
        for (String list : new String[] {"user", "shop", "product"}) {
            assertThat(ids("/comment/list/" + list + "/" + key)).containsExactly(String.valueOf(first));
        }
        assertThat(ids("/comment/list/parent/" + first)).isEmpty();
    }

    @Test
    void effectDiagramsAreSoftDeleted() {
        String category = unique("cat");
        Map<String, Object> body = Map.of("productId", key, "category", category, "imageFileIds", "1,2",
                "description", "d", "price", 88.5, "duration", "60min", "tag", "hot");
        long first = create("/effect-diagram", body);
        // The second diagram is under product key + 1 but shares the category, so the product list
        // and the category list differ.
        long second = create("/effect-diagram", with(body, "productId", key + 1));
        assertThat(update("/effect-diagram", first, with(body, "price", 99.99))).isTrue();
        assertThat(get("/effect-diagram/get/" + first).get("price").decimalValue()).isEqualByComparingTo("99.99");
        assertThat(ids("/effect-diagram/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/effect-diagram/list/product/" + key)).containsExactly(String.valueOf(first));
        assertThat(ids("/effect-diagram/list/category/" + category))
                .containsExactlyInAnyOrder(String.valueOf(first), String.valueOf(second));
        assertThat(delete("/effect-diagram", second)).isTrue();
        assertThat(isDelete("t_effect_diagram", second)).isEqualTo(1);
        // Only the deleted row is flagged; the first stays 0.
        assertThat(isDelete("t_effect_diagram", first)).isZero();
        assertThat(ids("/effect-diagram/list/all")).contains(String.valueOf(first)).doesNotContain(String.valueOf(second));
        assertThat(ids("/effect-diagram/list/product/" + (key + 1))).isEmpty();
        assertThat(ids("/effect-diagram/list/category/" + category)).containsExactly(String.valueOf(first));
    }

    @Test
    void loginIdentities() {
        // A unique login method means the method list can hold only the first identity, since the
        // second uses phone.
        String method = unique("wechat");
        Map<String, Object> body = Map.of("userId", key, "loginMethod", method, "inputValue", "openid-1",
                "inputTime", "2026-12-01T10:00:00", "status", 1);
        long first = create("/login-identity", body);
        long second = create("/login-identity", with(body, "loginMethod", "phone"));
        assertThat(update("/login-identity", first, with(body, "inputValue", "openid-2"))).isTrue();
        JsonNode got = get("/login-identity/get/" + first);
        assertThat(got.get("inputValue").asText()).isEqualTo("openid-2");
        // inputTime reads back in the same form it was sent.
        assertThat(got.get("inputTime").asText()).isEqualTo("2026-12-01T10:00:00");
        assertThat(ids("/login-identity/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/login-identity/list/user/" + key))
                .containsExactlyInAnyOrder(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/login-identity/list/loginMethod/" + method)).containsExactly(String.valueOf(first));
        assertThat(delete("/login-identity", first)).isTrue();
        assertThat(get("/login-identity/get/" + first).isNull()).isTrue();
    }

    @Test
    void balances() {
        Map<String, Object> body = Map.of("userId", key, "amount", 100.5, "totalRechargeAmount", 200,
                "lastRechargeTime", "2026-12-01T09:00:00");
        long first = create("/balance", body);
        // The second balance belongs to user key + 1, so each user has exactly one balance for the
        // per-user get.
        long second = create("/balance", with(body, "userId", key + 1));
        assertThat(update("/balance", first, with(body, "amount", 150.25))).isTrue();
        JsonNode got = get("/balance/get/user/" + key);
        assertThat(got.get("id").asLong()).isEqualTo(first);
        assertThat(got.get("amount").decimalValue()).isEqualByComparingTo("150.25");
        // lastUpdateTime was never sent yet is filled in, so the server sets it.
        assertThat(got.get("lastUpdateTime").isNull()).isFalse();
        assertThat(get("/balance/get/" + second).get("userId").asLong()).isEqualTo(key + 1);
        assertThat(ids("/balance/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(delete("/balance", second)).isTrue();
        assertThat(get("/balance/get/user/" + (key + 1)).isNull()).isTrue();
    }

    @Test
    void balanceChangeDetails() {
        Map<String, Object> body = Map.of("userId", key, "amount", 50, "type", "RECHARGE", "beforeBalance", 100,
                "afterBalance", 150, "changeScene", "counter", "relatedOrderNo", "O1", "operatorId", 1,
                "remark", "r", "changeTime", "2026-12-03T10:00:00");
        long first = create("/balance-change-detail", body);
        // The second detail belongs to key + 1, so the user list for key holds only the first.
        long second = create("/balance-change-detail", with(body, "userId", key + 1));
        assertThat(update("/balance-change-detail", first, with(body, "remark", "fixed"))).isTrue();
        JsonNode got = get("/balance-change-detail/get/" + first);
        assertThat(got.get("remark").asText()).isEqualTo("fixed");
        assertThat(got.get("afterBalance").decimalValue()).isEqualByComparingTo("150");
        assertThat(ids("/balance-change-detail/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/balance-change-detail/list/user/" + key)).containsExactly(String.valueOf(first));
        assertThat(delete("/balance-change-detail", first)).isTrue();
        assertThat(get("/balance-change-detail/get/" + first).isNull()).isTrue();
    }

    @Test
    void vipBenefits() {
        // Status 0 keeps these rows out of the VIP level matching other tests rely on.
        String level = unique("lvl");
        // The unique level name lets the level list hold only the first benefit; the second adds a
        // suffix.
        Map<String, Object> body = Map.of("benefitInfo", "9.5折", "requiredVipLevel", level, "levelRank", 90,
                "rechargeThreshold", 500, "status", 0);
        long first = create("/vip-benefit", body);
        long second = create("/vip-benefit", with(body, "requiredVipLevel", level + "b"));
        assertThat(update("/vip-benefit", first, with(body, "benefitInfo", "9折"))).isTrue();
        assertThat(get("/vip-benefit/get/" + first).get("benefitInfo").asText()).isEqualTo("9折");
        assertThat(ids("/vip-benefit/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/vip-benefit/list/requiredVipLevel/" + level)).containsExactly(String.valueOf(first));
        assertThat(delete("/vip-benefit", first)).isTrue();
        assertThat(get("/vip-benefit/get/" + first).isNull()).isTrue();
        // The second benefit is removed as well, unchecked, so neither row stays behind.
        delete("/vip-benefit", second);
    }

    @Test
    void vipInfos() {
        String level = unique("lvl");
        Map<String, Object> body = Map.of("userId", key, "vipLevel", level, "startTime", "2026-12-01T00:00:00",
                "expireTime", "2027-12-01T00:00:00", "activationMethod", "recharge", "benefitId", key,
                "manualOverride", 0);
        long first = create("/vip-info", body);
        // Both records share userId key, but only the first has this level, so the level list
        // holds only it.
        long second = create("/vip-info", with(body, "vipLevel", level + "b"));
        assertThat(update("/vip-info", first, with(body, "manualOverride", 1))).isTrue();
        JsonNode got = get("/vip-info/get/" + first);
        // manualOverride changed from 0 to 1, and the expireTime sent in the same body reads back
        // unchanged.
        assertThat(got.get("manualOverride").asInt()).isEqualTo(1);
        assertThat(got.get("expireTime").asText()).isEqualTo("2027-12-01T00:00:00");
        assertThat(ids("/vip-info/list/all")).contains(String.valueOf(first), String.valueOf(second));
        assertThat(ids("/vip-info/list/vipLevel/" + level)).containsExactly(String.valueOf(first));
        assertThat(delete("/vip-info", first)).isTrue();
        assertThat(get("/vip-info/get/" + first).isNull()).isTrue();
    }

    @Test
    void unknownIdsAreNotUpdatedOrDeleted() {
        long unknown = 987_654_321L;
        for (String base : new String[] {"/comment", "/effect-diagram", "/login-identity", "/balance",
                "/balance-change-detail", "/vip-benefit", "/vip-info"}) {
            // Even an empty update body reports false for a missing row. Each assertion is
            // labelled with its base path, so a failure names the endpoint.
            assertThat(update(base, unknown, Map.of())).as(base).isFalse();
            assertThat(delete(base, unknown)).as(base).isFalse();
            assertThat(get(base + "/get/" + unknown).isNull()).as(base).isTrue();
        }
    }
}
