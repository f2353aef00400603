/*
 * Drives the back office over HTTP with a platform admin and two shop managers, each bound to a
 * freshly created shop. Most tests act first as one manager and then check that the other manager,
 * or a foreign shop id passed in a request, is either ignored or refused with a fixed message.
 * Because every test gets new shops, counts scoped to a shop start from zero, while platform-wide
 * figures are compared only with bounds. The balance test also traces VIP levels step by step
 * through recharge totals and overrides.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The back office from the platform admin down to shop managers: staff, user assets, shops, products,
 * tags, permissions and the dashboard.
 */
class BackOfficeApiTest extends ApiTestSupport {

    /**
     * Reset before every test by shopsAndManagers, so each test owns two new, empty shops.
     */
    private Long shopId;
    private Long otherShopId;
    private String admin;
    private String manager;
    private String otherManager;

    /**
     * The admin token is signed in to shopId. The two managers are created by that admin token and
     * then sign in to their own shops.
     */
    @BeforeEach
    void shopsAndManagers() {
        shopId = createShop("9:00-21:00");
        otherShopId = createShop("9:00-21:00");
        admin = adminToken(shopId);
        String managerAccount = unique("mgr");
        String otherAccount = unique("mgr");
        createUser(admin, managerAccount, 2, shopId);
        createUser(admin, otherAccount, 2, otherShopId);
        manager = backOfficeLogin(managerAccount, "pw123456", shopId);
        otherManager = backOfficeLogin(otherAccount, "pw123456", otherShopId);
    }

    /**
     * Always lists as the first manager, so results are scoped to shopId whatever the query asks.
     */
    private JsonNode page(String query) {
        return ok(HttpMethod.GET, "/admin/user/list?" + query, manager, null);
    }

    @Test
    void shopManagerMaintainsItsStaff() {
        String artistAccount = unique("artist");
        // The request names otherShopId, but the check below expects the artist to land in the
        // manager's own shop.
        Long artistId = ok(HttpMethod.POST, "/admin/user/create", manager, Map.of("account", artistAccount,
                "password", "pw123456", "nickname", artistAccount, "type", 3, "shopId", otherShopId, "phone", newPhone())).asLong();
        Long customerId = createUser(manager, unique("cust"), 0, shopId);

        JsonNode artists = page("type=3&keyword=" + artistAccount);
        // The keyword matches the unique account, so exactly one row is expected.
        assertThat(artists.get("total").asLong()).isEqualTo(1);
        assertThat(artists.get("list").get(0).get("shopId").asLong()).as("forced into the manager's shop").isEqualTo(shopId);
        assertThat(page("page=1&size=1").get("list").size()).isEqualTo(1);
        // With size=1 the list holds one row but total counts all matches. Here the shop has the
        // manager, the artist and the customer, so total 3 equals the size=100 list length.
        assertThat(page("page=1&size=1").get("total").asInt()).isEqualTo(page("size=100").get("list").size());
        assertThat(ok(HttpMethod.GET, "/admin/user/list/artists", manager, null).findValuesAsText("account"))
                .containsExactly(artistAccount);

        ok(HttpMethod.PUT, "/admin/user/update/" + artistId, manager, Map.of("nickname", "renamed", "type", 3));
        // The customer is the only type-0 user in this new shop, so the first row is that
        // customer.
        String customerAccount = page("type=0").get("list").get(0).get("account").asText();
        ok(HttpMethod.POST, "/admin/user/reset-password/" + customerId, manager, null);
        // After the reset the customer signs in with the default password the endpoint sets.
        ok(HttpMethod.POST, "/user/login", null, Map.of("account", customerAccount, "password", "888888"));
        ok(HttpMethod.PUT, "/admin/user/status/" + customerId, manager, Map.of("status", 0));
        // Status 0 disables the account, so the same login now answers the disabled-account
        // message.
        assertThat(error(HttpMethod.POST, "/user/login", null, Map.of("account", customerAccount, "password", "888888")))
                .isEqualTo("账号已被禁用");
        assertThat(ok(HttpMethod.GET, "/admin/user/info", manager, null).get("type").asInt()).isEqualTo(2);
        ok(HttpMethod.DELETE, "/admin/user/delete/" + customerId, manager, null);
        // After the delete, the full list keeps the artist and drops the customer.
        assertThat(ok(HttpMethod.GET, "/admin/user/list/all", manager, null).findValuesAsText("id"))
                .contains(String.valueOf(artistId)).doesNotContain(String.valueOf(customerId));
    }

    @Test
    void shopManagerCannotReachAnotherShopOrCreateAdmins() {
        Long foreignUser = createUser(otherManager, unique("cust"), 0, otherShopId);
        // The shopId filter naming the other shop is overridden, so every row reports the
        // manager's own shop.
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
        // Manager and type-4 accounts are both refused with the same message, because a manager
        // may create only customers and artists.
        for (int type : new int[] {2, 4}) {
            assertThat(error(HttpMethod.POST, "/admin/user/create", manager, Map.of("account", unique("x"),
                    "password", "pw", "type", type, "phone", newPhone()))).isEqualTo("店长只能创建或维护普通用户、美甲师");
        }
    }

    @Test
    void balanceChangesAndVipLevelsFollowTheRulesMadeThroughTheApi() throws InterruptedException {
        // Level names are unique per run, and ranks start at 900001, so rules left in the shared
        // database by earlier runs do not interfere.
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

        // A recharge of 600 meets bronze (500) and not silver (1000). Gold's 600 threshold is also
        // met, but its rule has status 0 and is skipped, so the level is bronze.
        JsonNode asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 600, "changeScene", "RECHARGE"));
        assertThat(asset.get("vipLevel").asText()).as("disabled rule is skipped").isEqualTo(bronze);
        // MANUAL_ADD raises the balance to 1500 but not the recharge total, which stays 600, so
        // the level is still bronze.
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 900, "changeScene", "MANUAL_ADD"));
        assertThat(asset.get("totalRechargeAmount").decimalValue()).isEqualByComparingTo("600");
        assertThat(asset.get("vipLevel").asText()).isEqualTo(bronze);

        assertThat(error(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 10, "changeScene", "MANUAL_DEDUCT")))
                .isEqualTo("扣减余额时必须关联系统订单或填写外部订单号");
        // The balance is 1500, so 1501 is refused while 1500 succeeds and leaves 0.
        assertThat(error(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 1501,
                "changeScene", "MANUAL_DEDUCT", "externalOrderNo", "EXT-1"))).isEqualTo("余额不足，无法执行扣减");
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 1500,
                "changeScene", "MANUAL_DEDUCT", "externalOrderNo", "EXT-1"));
        assertThat(asset.get("balance").decimalValue()).isEqualByComparingTo("0");
        // Newest first. The three refused deductions left no rows, so only the three successful
        // changes are listed.
        assertThat(ok(HttpMethod.GET, base + "/balance/history", manager, null).findValuesAsText("changeScene"))
                .containsExactly("MANUAL_DEDUCT", "MANUAL_ADD", "RECHARGE");

        // Overriding to gold is refused because its only rule is disabled.
        assertThat(error(HttpMethod.POST, base + "/vip/override", manager, Map.of("vipLevel", gold)))
                .isEqualTo("目标 VIP 等级未配置有效规则");
        assertThat(ok(HttpMethod.POST, base + "/vip/override", manager, Map.of("vipLevel", silver)).get("manualOverride").asBoolean()).isTrue();
        // The recharge total becomes 610, still below silver's 1000, yet the override keeps
        // silver.
        asset = ok(HttpMethod.POST, base + "/balance/change", manager, Map.of("amount", 10, "changeScene", "RECHARGE"));
        assertThat(asset.get("vipLevel").asText()).as("a recharge keeps the override").isEqualTo(silver);
        // Recalculating clears the override and applies the rules: 610 meets only bronze's 500.
        asset = ok(HttpMethod.POST, base + "/vip/recalculate", manager, null);
        assertThat(asset.get("vipLevel").asText()).isEqualTo(bronze);
        assertThat(asset.get("manualOverride").asBoolean()).isFalse();
        assertThat(ok(HttpMethod.GET, base + "/asset", manager, null).get("benefitInfo").asText()).isEqualTo("95折");

        // Changes made at the same time each count.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // invokeAll returns only after all eight tasks finish. The balance was 0 + 10 = 10, and
        // eight concurrent adds of 1 must give 18; a lost update would leave less. Assertion
        // failures inside a task stay in its Future, so only this final check fails the test.
        pool.invokeAll(Collections.nCopies(8, () -> ok(HttpMethod.POST, base + "/balance/change", manager,
                Map.of("amount", 1, "changeScene", "MANUAL_ADD"))));
        pool.shutdown();
        assertThat(ok(HttpMethod.GET, base + "/asset", manager, null).get("balance").decimalValue()).isEqualByComparingTo("18");
    }

    @Test
    void shopsAreKeptByThePlatformAdminAndScopedForManagers() {
        String name = unique("新店");
        // The admin creates through /admin/shops; the keyword is the unique name, so the one-row
        // page below has total 1.
        Long id = ok(HttpMethod.POST, "/admin/shops/create", admin, Map.of("shopName", name, "businessHours", "8:00-18:00")).asLong();
        JsonNode page = ok(HttpMethod.GET, "/admin/shops/list?page=1&size=1&keyword=" + name, admin, null);
        assertThat(page.get("total").asLong()).isEqualTo(1);
        assertThat(ok(HttpMethod.GET, "/shop/list/shopName/" + name, admin, null).findValuesAsText("id")).containsExactly(String.valueOf(id));
        ok(HttpMethod.PUT, "/shop/update/" + id, admin, Map.of("shopName", name + "2", "businessHours", "8:00-18:00"));
        assertThat(ok(HttpMethod.GET, "/admin/shops/" + id, admin, null).get("shopName").asText()).isEqualTo(name + "2");
        ok(HttpMethod.DELETE, "/admin/shops/delete/" + id, admin, null);
        assertThat(ok(HttpMethod.GET, "/shop/list/simple", null, null).findValuesAsText("id")).doesNotContain(String.valueOf(id));
        // After deletion the shop vanishes from the simple list, and a direct get answers success
        // with null data.
        assertThat(ok(HttpMethod.GET, "/shop/get/" + id, admin, null).isNull()).isTrue();

        // The manager's shopId filter for the other shop is overridden, so only the manager's own
        // shop comes back.
        assertThat(ok(HttpMethod.GET, "/admin/shops/list?shopId=" + otherShopId, manager, null).get("list")
                .findValuesAsText("id")).containsExactly(String.valueOf(shopId));
        assertThat(ok(HttpMethod.GET, "/admin/shops/list/all", manager, null).findValuesAsText("id")).containsExactly(String.valueOf(shopId));
        ok(HttpMethod.PUT, "/admin/shops/update/" + shopId, manager, Map.of("shopName", unique("改名"), "businessHours", "9:00-21:00"));
        assertThat(error(HttpMethod.PUT, "/admin/shops/update/" + otherShopId, manager, Map.of("shopName", "x")))
                .isEqualTo("无权编辑其他店铺信息");
        assertThat(error(HttpMethod.GET, "/admin/shops/" + otherShopId, manager, null)).isEqualTo("无权查看其他店铺信息");
        // Creating a shop as a manager is refused at the HTTP level with status 403, not through a
        // Result body, so exchange is used.
        assertThat(exchange(HttpMethod.POST, "/admin/shops/create", manager, Map.of("shopName", "x")).getStatusCodeValue()).isEqualTo(403);
    }

    @Test
    void productsAcceptOnlyArtistsOfTheirShop() {
        Long artist = createUser(manager, unique("art"), 3, shopId);
        Long foreignArtist = createUser(otherManager, unique("art"), 3, otherShopId);
        Long customer = createUser(manager, unique("cust"), 0, shopId);
        // A tag needs only its name; the colors are optional.
        Long tagId = ok(HttpMethod.POST, "/admin/tag/create", manager, Map.of("tagName", unique("法式"))).asLong();

        String title = unique("法式美甲");
        Long id = ok(HttpMethod.POST, "/admin/product/create", manager, Map.of("title", title, "price", 199,
                "tags", String.valueOf(tagId), "approximateDuration", "60", "bookableArtists", String.valueOf(artist))).asLong();
        // Three refusals in turn: an artist of another shop, a customer listed as an artist, and
        // ids that are not numbers.
        assertThat(error(HttpMethod.POST, "/admin/product/create", manager, Map.of("title", "x", "price", 1,
                "bookableArtists", String.valueOf(foreignArtist)))).isEqualTo("不可跨店铺配置可预约美甲师");
        assertThat(error(HttpMethod.POST, "/admin/product/create", manager, Map.of("title", "x", "price", 1,
                "bookableArtists", String.valueOf(customer)))).isEqualTo("存在非美甲师账号被配置到可预约列表");
        assertThat(error(HttpMethod.POST, "/admin/product/create", manager, Map.of("title", "x", "price", 1,
                "bookableArtists", "a,b"))).isEqualTo("可预约美甲师配置格式不正确");

        ok(HttpMethod.PUT, "/admin/product/update/" + id, manager, Map.of("title", title + "Pro", "price", 299,
                "tags", String.valueOf(tagId), "bookableArtists", String.valueOf(artist)));
        // The shopId parameter is overridden for the manager, so only this shop's single updated
        // product is listed.
        JsonNode page = ok(HttpMethod.GET, "/admin/product/list?page=1&size=5&shopId=" + otherShopId, manager, null);
        assertThat(page.get("list").findValuesAsText("title")).containsExactly(title + "Pro");
        assertThat(page.get("list").get(0).get("tagList").size()).isEqualTo(1);
        assertThat(error(HttpMethod.DELETE, "/admin/product/delete/" + id, otherManager, null)).isEqualTo("无权删除其他店铺商品");
        ok(HttpMethod.DELETE, "/admin/product/delete/" + id, manager, null);
        // The shop is new, so once its only admin-created product is deleted the full list is
        // empty.
        assertThat(ok(HttpMethod.GET, "/admin/product/list/all", manager, null).size()).isZero();

        // The plain /product endpoints take the shop id in the body instead of deriving it from
        // the caller.
        Long plain = ok(HttpMethod.POST, "/product/create", manager, Map.of("shopId", shopId, "title", "x", "price", 5)).asLong();
        ok(HttpMethod.PUT, "/product/update/" + plain, manager, Map.of("shopId", shopId, "title", "y", "price", 6));
        assertThat(ok(HttpMethod.GET, "/product/get/" + plain, manager, null).get("title").asText()).isEqualTo("y");
        ok(HttpMethod.DELETE, "/product/delete/" + plain, manager, null);
        assertThat(ok(HttpMethod.GET, "/product/get/" + plain, manager, null).isNull()).isTrue();
    }

    @Test
    void tagsAreKeptPerShop() {
        String name = unique("猫眼");
        // The request names otherShopId, but the tag is stored in the manager's shop, as the next
        // check shows.
        Long id = ok(HttpMethod.POST, "/admin/tag/create", manager, Map.of("tagName", name, "shopId", otherShopId,
                "textColor", "#fff")).asLong();
        assertThat(ok(HttpMethod.GET, "/admin/tag/get/" + id, manager, null).get("shopId").asLong()).isEqualTo(shopId);
        assertThat(error(HttpMethod.PUT, "/admin/tag/update/" + id, otherManager, Map.of("tagName", "x")))
                .isEqualTo("无权编辑其他店铺标签");
        assertThat(error(HttpMethod.GET, "/admin/tag/get/" + id, otherManager, null)).isEqualTo("无权查看其他店铺标签");
        ok(HttpMethod.PUT, "/admin/tag/update/" + id, manager, Map.of("tagName", name + "2", "bgColor", "#000"));
        assertThat(ok(HttpMethod.GET, "/tag/get/tagName/" + name + "2", manager, null).get("id").asLong()).isEqualTo(id);
        // The path's shop id is overridden for a manager too, so the listing shows the manager's
        // own tag.
        assertThat(ok(HttpMethod.GET, "/admin/tag/list/by-shop/" + otherShopId, manager, null).findValuesAsText("id"))
                .containsExactly(String.valueOf(id));
        assertThat(ok(HttpMethod.GET, "/admin/tag/list/all", otherManager, null).findValuesAsText("id")).doesNotContain(String.valueOf(id));

        Long plain = ok(HttpMethod.POST, "/tag/create", manager, Map.of("tagName", unique("t"), "shopId", shopId)).asLong();
        ok(HttpMethod.PUT, "/tag/update/" + plain, manager, Map.of("tagName", name + "3", "shopId", shopId));
        assertThat(ok(HttpMethod.GET, "/tag/list/by-shop/" + shopId, manager, null).findValuesAsText("tagName")).contains(name + "3");
        ok(HttpMethod.DELETE, "/tag/delete/" + plain, manager, null);
        assertThat(ok(HttpMethod.GET, "/tag/get/" + plain, manager, null).isNull()).isTrue();
        // After the tag carrying name+"3" is deleted, the same name can be created again, and a
        // lookup by name finds the new id.
        Long again = ok(HttpMethod.POST, "/tag/create", manager, Map.of("tagName", name + "3", "shopId", shopId)).asLong();
        assertThat(ok(HttpMethod.GET, "/tag/get/tagName/" + name + "3", manager, null).get("id").asLong()).isEqualTo(again);
        ok(HttpMethod.DELETE, "/admin/tag/delete/" + id, manager, null);
        assertThat(ok(HttpMethod.GET, "/tag/list/all", manager, null).findValuesAsText("id"))
                .doesNotContain(String.valueOf(id), String.valueOf(plain));
    }

    /**
     * Searches every definition by code as the admin, and fails the test with the code's name when
     * none matches.
     */
    private Long permissionId(String code) {
        for (JsonNode permission : ok(HttpMethod.GET, "/admin/permission/list/all", admin, null)) {
            if (permission.get("permissionCode").asText().equals(code)) {
                return permission.get("id").asLong();
            }
        }
        throw new AssertionError("no permission " + code);
    }

    @Test
    void permissionDefinitionsBelongToThePlatformAdminAndAssignmentStaysInTheShop() {
        String code = unique("report:");
        Long id = ok(HttpMethod.POST, "/admin/permission/create", admin, Map.of("permissionCode", code,
                "permissionName", "报表", "permissionGroup", "报表")).asLong();
        ok(HttpMethod.PUT, "/admin/permission/update/" + id, admin, Map.of("permissionName", "报表2"));
        // Definitions are created by the admin but can be read by a manager.
        assertThat(ok(HttpMethod.GET, "/admin/permission/get/" + id, manager, null).get("permissionName").asText()).isEqualTo("报表2");

        Long customer = createUser(manager, unique("cust"), 0, shopId);
        Long foreignCustomer = createUser(otherManager, unique("cust"), 0, otherShopId);
        ok(HttpMethod.POST, "/admin/permission/assign/" + customer, manager, Map.of("permissionIds", List.of(id)));
        assertThat(ok(HttpMethod.GET, "/admin/permission/user/" + customer, manager, null).findValuesAsText("permissionCode"))
                .containsExactly(code);
        assertThat(error(HttpMethod.GET, "/admin/permission/user/" + foreignCustomer, manager, null)).isEqualTo("无权查看其他店铺用户权限");
        assertThat(error(HttpMethod.POST, "/admin/permission/assign/" + foreignCustomer, manager,
                Map.of("permissionIds", List.of(id)))).isEqualTo("无权分配其他店铺用户权限");
        // The manager's own set includes permission:assign but not permission:create.
        assertThat(ok(HttpMethod.GET, "/admin/permission/user/current", manager, null).findValuesAsText("permissionCode"))
                .contains("permission:assign").doesNotContain("permission:create");

        Long managerId = ok(HttpMethod.GET, "/admin/user/info", manager, null).get("id").asLong();
        // Even after the admin grants the manager the create and delete permissions, the calls
        // below are still refused: only the platform admin may edit definitions.
        ok(HttpMethod.POST, "/admin/permission/assign/" + managerId, admin,
                Map.of("permissionIds", List.of(permissionId("permission:create"), permissionId("permission:delete"))));
        assertThat(error(HttpMethod.POST, "/admin/permission/create", manager, Map.of("permissionCode", unique("x:"))))
                .isEqualTo("只有平台管理员可以维护权限定义");
        assertThat(error(HttpMethod.DELETE, "/admin/permission/delete/" + id, manager, null)).isEqualTo("只有平台管理员可以维护权限定义");
        ok(HttpMethod.DELETE, "/admin/permission/delete/" + id, admin, null);
        // Deleting the definition also removes it from the customer's assignments.
        assertThat(ok(HttpMethod.GET, "/admin/permission/user/" + customer, admin, null).size()).isZero();
    }

    /**
     * Each booking adds one unit to the cart and then orders it for tomorrow at the given hour;
     * %02d pads 9 to " 09:00".
     */
    private void book(String customer, Long productId, Long artistId, int hour) {
        ok(HttpMethod.POST, "/cart/add", customer, Map.of("productId", productId, "quantity", 1));
        ok(HttpMethod.POST, "/order/create", customer, Map.of("items", List.of(Map.of("productId", productId, "quantity", 1,
                "artistId", artistId, "appointmentTime", LocalDate.now().plusDays(1) + String.format(" %02d:00", hour)))));
    }

    @Test
    void dashboardCountsEverythingForThePlatformAdminAndOneShopForAManager() {
        // This product has no artists and is never sold, so with the seller created below the shop
        // holds two products.
        ok(HttpMethod.POST, "/admin/product/create", manager, Map.of("title", unique("p"), "price", 10));
        // The other shop's five products sell twice each; this shop's best seller sells once.
        Long artist = createUser(admin, unique("artist"), 3, shopId);
        Long otherArtist = createUser(adminToken(otherShopId), unique("artist"), 3, otherShopId);
        Long seller = createProduct(manager, unique("p"), 10, "", "30", artist.toString());
        book(customerToken(shopId), seller, artist, 9);
        String otherCustomer = customerToken(otherShopId);
        // Hours 9, 11, 13, 15 and 17 give five products, each booked at hour and hour+1, so the
        // one artist fills slots 9 to 18 without overlap.
        for (int hour = 9; hour < 19; hour += 2) {
            Long product = createProduct(otherManager, unique("p"), 10, "", "30", otherArtist.toString());
            book(otherCustomer, product, otherArtist, hour);
            book(otherCustomer, product, otherArtist, hour + 1);
        }

        JsonNode all = ok(HttpMethod.GET, "/admin/dashboard/stats", admin, null);
        assertThat(all.get("totalShops").asLong()).isGreaterThanOrEqualTo(2);
        JsonNode mine = ok(HttpMethod.GET, "/admin/dashboard/stats", manager, null);
        // A manager's stats count no shops but scope the other figures to the manager's shop.
        assertThat(mine.get("totalShops").asLong()).isZero();
        assertThat(mine.get("totalProducts").asLong()).isEqualTo(2);
        assertThat(mine.get("totalUsers").asLong()).isEqualTo(ok(HttpMethod.GET, "/admin/user/list/all", manager, null).size());
        assertThat(all.get("totalProducts").asLong()).isGreaterThan(mine.get("totalProducts").asLong());
        // Only the seller's booking belongs to this shop; it is counted today because the order
        // was placed today, though the appointment is tomorrow.
        assertThat(mine.get("todayOrders").asLong()).isEqualTo(1);
        // The other shop's busier products and this shop's unsold product are both left out,
        // leaving only the seller.
        assertThat(mine.get("hotProducts").findValuesAsText("id")).containsExactly(seller.toString());
        // A customer token is refused with HTTP status 403.
        assertThat(exchange(HttpMethod.GET, "/admin/dashboard/stats", customerToken(shopId), null).getStatusCodeValue()).isEqualTo(403);
    }
}
