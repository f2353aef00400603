/*
 * Base for end-to-end API tests. Every request goes through exchange, and call, ok and error are
 * layered on it to unwrap the JSON Result body. Fixture helpers build data only through the public
 * endpoints, in the order the server needs: a shop first, then an admin signed into it creates
 * users, who then sign in for their own tokens. Names and phones are randomized so tests can share
 * one database without clashing, and verification codes are read straight from Redis.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Starts the whole application on a random port against the real MariaDB (database
 * yumi_nail_test, emptied once per run), Redis, RabbitMQ and the S3 stand-in, and calls it over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/${TEST_DB_NAME:yumi_nail_test}?createDatabaseIfNotExist=true",
        "spring.sql.init.schema-locations=classpath:reset.sql,classpath:schema.sql"
})
public abstract class ApiTestSupport {

    // Static, so the counter runs across every test class in the JVM and each unique() call gets a
    // new suffix even when nanoTime repeats.
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected StringRedisTemplate redisTemplate;

    // Always sends JSON. The bearer header is added only when a token is given, so a null token
    // calls as a signed-out user. It returns the whole ResponseEntity so tests can check HTTP
    // statuses such as 403, which never reach a Result body.
    protected ResponseEntity<JsonNode> exchange(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return rest.exchange(path, method, new HttpEntity<>(body, headers), JsonNode.class);
    }

    /** Calls the endpoint and returns its Result body. */
    protected JsonNode call(HttpMethod method, String path, String token, Object body) {
        // The HTTP status is ignored; success or failure is read from the body's code field by the
        // callers below.
        return exchange(method, path, token, body).getBody();
    }

    /** Calls the endpoint, asserts a success Result and returns its data. */
    protected JsonNode ok(HttpMethod method, String path, String token, Object body) {
        JsonNode result = call(method, path, token, body);
        // The description carries the method, the path and the whole body, so a failing assertion
        // shows what the server answered.
        assertThat(result.get("code").asInt()).as("%s %s -> %s", method, path, result).isEqualTo(200);
        return result.get("data");
    }

    /** Calls the endpoint and returns the message of the error Result it must answer. */
    protected String error(HttpMethod method, String path, String token, Object body) {
        JsonNode result = call(method, path, token, body);
        // Business rule violations come back as Result code 500 with a message, which the tests
        // compare word for word.
        assertThat(result.get("code").asInt()).as("%s %s -> %s", method, path, result).isEqualTo(500);
        return result.get("message").asText();
    }

    /** The "id" of each element of a list, not of the objects nested in them. */
    protected static List<String> ids(JsonNode list) {
        List<String> ids = new ArrayList<>();
        // asText turns numeric ids into decimal strings, which matches the findValuesAsText
        // comparisons the tests use.
        list.forEach(element -> ids.add(element.get("id").asText()));
        return ids;
    }

    protected static String unique(String prefix) {
        // nanoTime modulo 100000000 keeps at most 8 digits and the sequence follows it; for
        // example, "mgr" with a nanoTime ending in 12345678 and sequence 3 gives "mgr123456783".
        return prefix + System.nanoTime() % 100000000 + SEQUENCE.incrementAndGet();
    }

    protected static String newPhone() {
        // nextInt(100000000) gives 0 to 99999999, zero-padded to 8 digits, so 42 becomes
        // "13900000042", always 11 digits.
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }

    /**
     * Sends a code the way a user does and reads it where the service stored it. A test may send
     * to one phone more than once a minute, so the resend cooldown is cleared first.
     */
    protected String sendCode(String phone) {
        // Without deleting the send-time key, a second code to the same phone within the cooldown
        // would be refused and the test would fail.
        redisTemplate.delete("verification:send_time:" + phone);
        ok(HttpMethod.POST, "/user/send-verification-code", null, Map.of("phone", phone));
        return redisTemplate.opsForValue().get("verification:code:" + phone);
    }

    protected String backOfficeLogin(String account, String password, Long shopId) {
        // Map.of throws on null values, so the shopId entry is left out entirely when no shop is
        // given instead of being sent as null.
        Map<String, Object> body = shopId == null ? Map.of("account", account, "password", password)
                : Map.of("account", account, "password", password, "shopId", shopId);
        return ok(HttpMethod.POST, "/admin/user/login", null, body).get("accessToken").asText();
    }

    /** The seeded platform admin, signed in to the given shop. */
    protected String adminToken(Long shopId) {
        return backOfficeLogin("admin", "admin123", shopId);
    }

    /** Creates a shop as the platform admin and returns its id. */
    protected Long createShop(String businessHours) {
        // On an empty database the shop list is empty, so the admin signs in with no shop;
        // otherwise it signs in to the first listed shop before creating a new one.
        String noShopToken = backOfficeLogin("admin", "admin123", anyShopExists() ? firstShopId() : null);
        return ok(HttpMethod.POST, "/shop/create", noShopToken, Map.of("shopName", unique("shop"),
                "address", "Main St 1", "businessHours", businessHours)).asLong();
    }

    private boolean anyShopExists() {
        // Called with no token; the simple shop list answers signed-out callers, as
        // ApplicationStartTest checks.
        return ok(HttpMethod.GET, "/shop/list/simple", null, null).size() > 0;
    }

    private Long firstShopId() {
        return ok(HttpMethod.GET, "/shop/list/simple", null, null).get(0).get("id").asLong();
    }

    /** Creates a back-office or customer user through /admin/user/create and returns its id. */
    protected Long createUser(String token, String account, int type, Long shopId) {
        // Map.of rejects nulls, so shopId must be non-null here. Each user gets a fresh random
        // phone and the fixed password that the login helpers use. Callers pass type 0, 2 or 3.
        return ok(HttpMethod.POST, "/admin/user/create", token, Map.of("account", account, "password", "pw123456",
                "nickname", account, "type", type, "shopId", shopId, "phone", newPhone())).asLong();
    }

    /** Creates a shop manager (type 2) of the shop and signs it in to the back office; returns its token. */
    protected String managerToken(Long shopId) {
        String account = unique("mgr");
        // The admin must be signed in to this shop to create its manager, and the manager then
        // signs in to the same shop.
        createUser(adminToken(shopId), account, 2, shopId);
        return backOfficeLogin(account, "pw123456", shopId);
    }

    /** Creates a tag of the caller's shop and returns its id. */
    protected Long createTag(String managerToken, String tagName) {
        return ok(HttpMethod.POST, "/admin/tag/create", managerToken, Map.of("tagName", tagName,
                "textColor", "#ffffff", "bgColor", "#ff66aa", "borderColor", "#ff66aa")).asLong();
    }

    /** Creates a product of the caller's shop; tags are ';'-separated tag ids, artists ','-separated user ids. */
    protected Long createProduct(String managerToken, String title, int price, String tags, String duration, String artists) {
        // Map.of forbids nulls, so pass "" for no tags or artists, as the dashboard test does;
        // price is a whole number here.
        return ok(HttpMethod.POST, "/admin/product/create", managerToken, Map.of("title", title, "description", title,
                "price", price, "tags", tags, "approximateDuration", duration, "bookableArtists", artists)).asLong();
    }

    /** Registers a customer of the shop with phone + code and signs it in; returns its access token. */
    protected String customerToken(Long shopId) {
        String phone = newPhone();
        String account = unique("cust");
        // sendCode runs while the map is built, so the code already exists in Redis when register
        // is called.
        ok(HttpMethod.POST, "/user/register", null, Map.of("phone", phone, "verificationCode", sendCode(phone),
                "account", account, "password", "pw123456", "nickname", account, "shopId", shopId));
        // Customers sign in through /user/login with account and password only; the shop is fixed
        // at registration.
        return ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "pw123456"))
                .get("accessToken").asText();
    }
}
