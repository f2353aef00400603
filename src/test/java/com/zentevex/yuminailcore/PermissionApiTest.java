/*
 * Checks that user and permission management answer customers with HTTP 403 and work for a shop
 * admin. Each test gets a fresh shop and its admin token, then walks one record type through
 * create, read, update and delete. It uses exchange where only the status code matters, and ok or
 * error where the body is read.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class PermissionApiTest extends ApiTestSupport {

    private Long shopId;
    private String adminToken;

    @BeforeEach
    void shop() {
        shopId = createShop("9:00-21:00");
        adminToken = adminToken(shopId);
    }

    @Test
    void userRecordsNeedTheirPermission() {
        String customer = customerToken(shopId);
        // exchange returns the raw response, so a 403 is checked without expecting a body.
        assertThat(exchange(HttpMethod.GET, "/user/list/all", customer, null).getStatusCodeValue()).isEqualTo(403);
        assertThat(exchange(HttpMethod.GET, "/user/list/type/0", customer, null).getStatusCodeValue()).isEqualTo(403);
        assertThat(exchange(HttpMethod.POST, "/user/create", customer, Map.of()).getStatusCodeValue()).isEqualTo(403);

        String account = unique("artist");
        Long id = ok(HttpMethod.POST, "/user/create", adminToken, Map.of("account", account, "password", "pw123456",
                "nickname", account, "type", 3, "shopId", shopId, "phone", newPhone())).asLong();
        // A second create with an existing account is refused, whatever the other fields hold.
        assertThat(error(HttpMethod.POST, "/user/create", adminToken, Map.of("account", account, "password", "x",
                "type", 3, "shopId", shopId, "phone", newPhone()))).isEqualTo("账号已存在");
        assertThat(ok(HttpMethod.GET, "/user/get/" + id, adminToken, null).get("account").asText()).isEqualTo(account);
        assertThat(ok(HttpMethod.GET, "/user/get/account/" + account, adminToken, null).get("id").asLong()).isEqualTo(id);
        assertThat(ok(HttpMethod.GET, "/user/list/shop/" + shopId, adminToken, null).findValuesAsText("account")).contains(account);
        assertThat(ok(HttpMethod.GET, "/user/list/type/3", adminToken, null).findValuesAsText("account")).contains(account);
        ok(HttpMethod.PUT, "/user/update/" + id, adminToken, Map.of("nickname", "renamed"));
        ok(HttpMethod.POST, "/user/reset-password/" + id, adminToken, null);
        // The login succeeds with the password the reset sets, not the one given at create.
        ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "888888"));
        ok(HttpMethod.DELETE, "/user/delete/" + id, adminToken, null);
        // A deleted user reads back as a null body rather than an error.
        assertThat(ok(HttpMethod.GET, "/user/get/" + id, adminToken, null).isNull()).isTrue();
    }

    @Test
    void permissionDefinitionsAndAssignment() {
        // A unique code keeps this permission apart from other tests' rows in the full list.
        String code = unique("report:view");
        Long permissionId = ok(HttpMethod.POST, "/permission/create", adminToken, Map.of("permissionCode", code,
                "permissionName", "报表", "permissionGroup", "报表")).asLong();
        ok(HttpMethod.PUT, "/permission/update/" + permissionId, adminToken, Map.of("permissionName", "报表2"));
        assertThat(ok(HttpMethod.GET, "/permission/get/" + permissionId, adminToken, null).get("permissionName").asText())
                .isEqualTo("报表2");
        assertThat(ok(HttpMethod.GET, "/permission/list/all", adminToken, null).findValuesAsText("permissionCode")).contains(code);

        String customer = customerToken(shopId);
        Long customerId = ok(HttpMethod.GET, "/user/info", customer, null).get("id").asLong();
        assertThat(exchange(HttpMethod.POST, "/permission/create", customer, Map.of()).getStatusCodeValue()).isEqualTo(403);
        ok(HttpMethod.POST, "/permission/assign", adminToken, Map.of("userId", customerId, "permissionIds", List.of(permissionId)));
        // The assignment leaves this permission as the customer's only one.
        assertThat(ok(HttpMethod.GET, "/permission/list/user/current", customer, null).findValuesAsText("permissionCode"))
                .containsExactly(code);
        ok(HttpMethod.DELETE, "/permission/delete/" + permissionId, adminToken, null);
        // Deleting the permission also drops it from the user's assigned list.
        assertThat(ok(HttpMethod.GET, "/permission/list/user/" + customerId, adminToken, null).size()).isZero();
    }
}
