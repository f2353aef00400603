/*
 * Checks back-office sign-in on a fresh installation. Before any shop exists, the seeded admin
 * holds only shop view and shop create permissions. It must create a shop and then name that shop
 * at login to get a shop-scoped token with full management rights. A second test shows that
 * customer accounts are refused at the admin login with different messages, whether they were made
 * in the back office or by phone-code sign-in. Request helpers and account builders are inherited
 * from ApiTestSupport.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Runs first: it needs the state of a new installation, with the seeded admin and no shop. */
@Order(1)
class BackOfficeSignInTest extends ApiTestSupport {

    /**
     * Reads the permission codes of the token's user in response order; callers compare them
     * either ignoring order or as a subset.
     */
    private List<String> currentCodes(String token) {
        List<String> codes = new ArrayList<>();
        ok(HttpMethod.GET, "/admin/permission/user/current", token, null)
                .forEach(permission -> codes.add(permission.get("permissionCode").asText()));
        return codes;
    }

    @Test
    void seededAdminStartsWithShopPermissionsOnlyThenSignsInToTheNewShop() {
        assertThat(error(HttpMethod.POST, "/admin/user/login", null, Map.of("account", "admin", "password", "nope")))
                .isEqualTo("密码错误");

        // The exact two-code match below shows that a token taken without a shop carries nothing
        // beyond shop browsing and creating, so the user list answers 403.
        String noShopToken = adminToken(null);
        assertThat(currentCodes(noShopToken)).containsExactlyInAnyOrder("shop:view", "shop:create");
        assertThat(exchange(HttpMethod.GET, "/admin/user/list", noShopToken, null).getStatusCodeValue()).isEqualTo(403);

        Long shopId = ok(HttpMethod.POST, "/shop/create", noShopToken, Map.of("shopName", "first shop",
                "businessHours", "9:00-21:00")).asLong();
        // Once a shop exists, the right password alone no longer signs in: login without shopId
        // fails with the choose-a-shop message, which is why the next login passes the new shopId.
        assertThat(error(HttpMethod.POST, "/admin/user/login", null, Map.of("account", "admin", "password", "admin123")))
                .isEqualTo("请选择登录店铺");

        JsonNode login = ok(HttpMethod.POST, "/admin/user/login", null,
                Map.of("account", "admin", "password", "admin123", "shopId", shopId));
        assertThat(login.get("userInfo").get("shopId").asLong()).isEqualTo(shopId);
        // contains rather than containsExactly, because the shop-scoped admin holds many more
        // codes than the three checked here.
        assertThat(currentCodes(login.get("accessToken").asText())).contains("user:create", "permission:assign", "shop:edit");
    }

    @Test
    void customersCannotSignInToTheBackOffice() {
        Long shopId = createShop("9:00-21:00");
        String account = unique("c");
        // The login below assumes createUser gave this account the password pw123456, so its
        // refusal is about back-office rights, not a wrong password.
        createUser(adminToken(shopId), account, 0, shopId);
        assertThat(error(HttpMethod.POST, "/admin/user/login", null, Map.of("account", account, "password", "pw123456")))
                .isEqualTo("您没有后台管理权限");

        // A customer made by phone-code sign-in has no password yet, even after being made a manager.
        String phone = newPhone();
        Long phoneUser = ok(HttpMethod.POST, "/user/phone-login", null, Map.of("phone", phone,
                "verificationCode", sendCode(phone), "shopId", shopId)).get("userInfo").get("id").asLong();
        // Raising the phone user to type 2 is done so that the refusal below comes from the
        // missing password and not from the account's role.
        ok(HttpMethod.PUT, "/user/update/" + phoneUser, adminToken(shopId), Map.of("type", 2));
        assertThat(error(HttpMethod.POST, "/admin/user/login", null, Map.of("account", phone, "password", "pw123456")))
                .isEqualTo("请使用手机号验证码登录，并在个人中心设置密码");
    }
}
