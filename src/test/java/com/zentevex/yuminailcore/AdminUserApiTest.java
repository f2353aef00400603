package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The back office from the platform admin down to a shop manager and its staff. */
class AdminUserApiTest extends ApiTestSupport {

    private Long shopId;
    private Long otherShopId;
    private String manager;
    private String otherManager;

    @BeforeEach
    void shopsAndManagers() {
        shopId = createShop("9:00-21:00");
        otherShopId = createShop("9:00-21:00");
        String managerAccount = unique("mgr");
        String otherAccount = unique("mgr");
        createUser(adminToken(shopId), managerAccount, 2, shopId);
        createUser(adminToken(shopId), otherAccount, 2, otherShopId);
        manager = backOfficeLogin(managerAccount, "pw123456", shopId);
        otherManager = backOfficeLogin(otherAccount, "pw123456", otherShopId);
    }

    private JsonNode page(String query) {
        return ok(HttpMethod.GET, "/admin/user/list?" + query, manager, null);
    }

    @Test
    void shopManagerMaintainsItsStaff() {
        String artistAccount = unique("artist");
        Long artistId = ok(HttpMethod.POST, "/admin/user/create", manager, Map.of("account", artistAccount,
                "password", "pw123456", "nickname", artistAccount, "type", 3, "shopId", otherShopId, "phone", newPhone())).asLong();
        Long customerId = createUser(manager, unique("cust"), 0, shopId);

        JsonNode artists = page("type=3&keyword=" + artistAccount);
        assertThat(artists.get("total").asLong()).isEqualTo(1);
        assertThat(artists.get("list").get(0).get("shopId").asLong()).as("forced into the manager's shop").isEqualTo(shopId);
        assertThat(page("page=1&size=1").get("list").size()).isEqualTo(1);
        assertThat(page("page=1&size=1").get("total").asInt()).isEqualTo(page("size=100").get("list").size());
        assertThat(ok(HttpMethod.GET, "/admin/user/list/artists", manager, null).findValuesAsText("account"))
                .containsExactly(artistAccount);
        assertThat(ok(HttpMethod.GET, "/nail-artist/get/" + artistId, manager, null).get("userId").asLong()).isEqualTo(artistId);

        ok(HttpMethod.PUT, "/admin/user/update/" + artistId, manager, Map.of("nickname", "renamed", "type", 3));
        String customerAccount = page("type=0").get("list").get(0).get("account").asText();
        ok(HttpMethod.POST, "/admin/user/reset-password/" + customerId, manager, null);
        ok(HttpMethod.POST, "/user/login", null, Map.of("account", customerAccount, "password", "888888"));
        ok(HttpMethod.PUT, "/admin/user/status/" + customerId, manager, Map.of("status", 0));
        assertThat(error(HttpMethod.POST, "/user/login", null, Map.of("account", customerAccount, "password", "888888")))
                .isEqualTo("账号已被禁用");
        assertThat(ok(HttpMethod.GET, "/admin/user/info", manager, null).get("type").asInt()).isEqualTo(2);
        ok(HttpMethod.DELETE, "/admin/user/delete/" + customerId, manager, null);
        assertThat(ok(HttpMethod.GET, "/admin/user/list/all", manager, null).findValuesAsText("id"))
                .contains(String.valueOf(artistId)).doesNotContain(String.valueOf(customerId));
    }

    @Test
    void shopManagerCannotReachAnotherShopOrCreateAdmins() {
        Long foreignUser = createUser(otherManager, unique("cust"), 0, otherShopId);
        assertThat(page("shopId=" + otherShopId).findValuesAsText("shopId")).containsOnly(String.valueOf(shopId));
        assertThat(ok(HttpMethod.GET, "/admin/user/list/all", manager, null).findValuesAsText("id"))
                .doesNotContain(String.valueOf(foreignUser));
        assertThat(error(HttpMethod.PUT, "/admin/user/update/" + foreignUser, manager, Map.of("nickname", "x")))
                .isEqualTo("无权编辑其他店铺用户");
        assertThat(error(HttpMethod.PUT, "/admin/user/status/" + foreignUser, manager, Map.of("status", 0)))
                .isEqualTo("无权变更其他店铺用户状态");
        assertThat(error(HttpMethod.POST, "/admin/user/reset-password/" + foreignUser, manager, null))
                .isEqualTo("无权重置其他店铺用户密码");
        assertThat(error(HttpMethod.DELETE, "/admin/user/delete/" + foreignUser, manager, null)).isEqualTo("无权删除其他店铺用户");
        assertThat(error(HttpMethod.GET, "/admin/user/" + foreignUser + "/asset", manager, null)).isEqualTo("无权查看其他店铺用户资产");
        for (int type : new int[] {2, 4}) {
            assertThat(error(HttpMethod.POST, "/admin/user/create", manager, Map.of("account", unique("x"),
                    "password", "pw", "type", type, "phone", newPhone()))).isEqualTo("店长只能创建或维护普通用户、美甲师");
        }
    }

    @Test
    void balanceChangesAndVipLevelsFollowTheRulesMadeThroughTheApi() {
        String bronze = unique("铜");
        String silver = unique("银");
        String gold = unique("金");
        ok(HttpMethod.POST, "/vip-benefit/create", manager, Map.of("benefitInfo", "95折", "requiredVipLevel", bronze,
                "levelRank", 900001, "rechargeThreshold", 500, "status", 1));
        ok(HttpMethod.POST, "/vip-benefit/create", manager, Map.of("benefitInfo", "92折", "requiredVipLevel", silver,
                "levelRank", 900002, "rechargeThreshold", 1000, "status", 1));
        ok(HttpMethod.POST, "/vip-benefit/create", manager, Map.of("benefitInfo", "停用", "requiredVipLevel", gold,
                "levelRank", 900003, "rechargeThreshold", 600, "status", 0));
        Long userId = createUser(manager, unique("cust"), 0, shopId);
        String base = "/admin/user/" + userId;

        JsonNode asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 600, "changeScene", "RECHARGE"));
        assertThat(asset.get("vipLevel").asText()).as("disabled rule is skipped").isEqualTo(bronze);
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 900, "changeScene", "MANUAL_ADD"));
        assertThat(asset.get("totalRechargeAmount").decimalValue()).isEqualByComparingTo("600");
        assertThat(asset.get("vipLevel").asText()).isEqualTo(bronze);

        assertThat(error(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 10, "changeScene", "MANUAL_DEDUCT")))
                .isEqualTo("扣减余额时必须关联系统订单或填写外部订单号");
        assertThat(error(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 1501,
                "changeScene", "MANUAL_DEDUCT", "externalOrderNo", "EXT-1"))).isEqualTo("余额不足，无法执行扣减");
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 1500,
                "changeScene", "MANUAL_DEDUCT", "externalOrderNo", "EXT-1"));
        assertThat(asset.get("balance").decimalValue()).isEqualByComparingTo("0");
        assertThat(ok(HttpMethod.GET, base + "/balance/history", manager, null).findValuesAsText("changeScene"))
                .containsExactly("MANUAL_DEDUCT", "MANUAL_ADD", "RECHARGE");

        assertThat(error(HttpMethod.POST, base + "/vip/override", manager, Map.of("vipLevel", gold)))
                .isEqualTo("目标 VIP 等级未配置有效规则");
        assertThat(ok(HttpMethod.POST, base + "/vip/override", manager, Map.of("vipLevel", silver)).get("manualOverride").asBoolean()).isTrue();
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 10, "changeScene", "RECHARGE"));
        assertThat(asset.get("vipLevel").asText()).as("a recharge keeps the override").isEqualTo(silver);
        asset = ok(HttpMethod.POST, base + "/vip/recalculate", manager, null);
        assertThat(asset.get("vipLevel").asText()).isEqualTo(bronze);
        assertThat(asset.get("manualOverride").asBoolean()).isFalse();
        assertThat(ok(HttpMethod.GET, base + "/asset", manager, null).get("benefitInfo").asText()).isEqualTo("95折");
    }
}
