/*
 * Drives the user account HTTP endpoints end to end through helpers inherited from ApiTestSupport.
 * It covers registration with an SMS code, name and phone availability checks, password and phone
 * sign-in, token refresh, logout, and one user's whole profile lifecycle. Every test gets a fresh
 * shop, and it builds phones and account names with newPhone and unique so runs don't clash. The
 * helper ok returns the JSON body, error returns the message text, and exchange returns the raw
 * status for the 401 checks. A code from sendCode is requested right before each call that uses
 * it.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class UserAccountApiTest extends ApiTestSupport {

    /**
     * Replaced before every test by shop(). Both register and phone-login send it.
     */
    private Long shopId;

    @BeforeEach
    void shop() {
        shopId = createShop("9:00-21:00");
    }

    /**
     * Sends a fresh code and registers with the fixed password pw123456, which later logins rely
     * on. It returns the account so it can be chained.
     */
    private String register(String phone, String account) {
        ok(HttpMethod.POST, "/user/register", null, Map.of("phone", phone, "verificationCode", sendCode(phone),
                "account", account, "password", "pw123456", "nickname", account, "shopId", shopId));
        return account;
    }

    @Test
    void accountAndPhoneChecks() {
        String phone = newPhone();
        String account = register(phone, unique("acc"));
        // A taken name reports available false. The login-account check below uses "exists", so
        // its sense is the opposite.
        assertThat(ok(HttpMethod.GET, "/user/check/account/" + account, null, null).get("available").asBoolean()).isFalse();
        assertThat(ok(HttpMethod.GET, "/user/check/account/" + unique("free"), null, null).get("available").asBoolean()).isTrue();
        assertThat(ok(HttpMethod.GET, "/user/check/phone/" + phone, null, null).get("available").asBoolean()).isFalse();
        assertThat(ok(HttpMethod.GET, "/user/check/login-account/" + account, null, null).get("exists").asBoolean()).isTrue();
        assertThat(ok(HttpMethod.GET, "/user/check/login-account/" + unique("none"), null, null).get("exists").asBoolean()).isFalse();
    }

    @Test
    void smsCodeGoesToRedisAndAResendWithinAMinuteIsRefused() {
        String phone = newPhone();
        assertThat(sendCode(phone)).matches("\\d{6}");
        // The sendCode just above has already sent a code to this phone, so this immediate second
        // send gets the rate-limit message.
        assertThat(error(HttpMethod.POST, "/user/send-verification-code", null, Map.of("phone", phone)))
                .isEqualTo("验证码发送过于频繁，请1分钟后再试");
    }

    @Test
    void registerNeedsTheRightCode() {
        String phone = newPhone();
        sendCode(phone);
        // A real code was sent just above, so this refusal comes from the mismatched value.
        assertThat(error(HttpMethod.POST, "/user/register", null, Map.of("phone", phone, "verificationCode", "wrong",
                "account", unique("acc"), "password", "pw"))).isEqualTo("验证码错误或已过期");
        // The registration above failed, so a fresh phone and account are registered here to test
        // a wrong password.
        String account = register(newPhone(), unique("acc"));
        assertThat(error(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "bad")))
                .isEqualTo("密码错误");
    }

    @Test
    void passwordAndPhoneSignInRefreshAndLogout() {
        String account = register(newPhone(), unique("acc"));
        JsonNode login = ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "pw123456"));
        String refreshToken = login.get("refreshToken").asText();
        // The refresh token is swapped for a new access token, and the next call proves that token
        // works.
        JsonNode refreshed = ok(HttpMethod.POST, "/user/refresh-token", null, Map.of("refreshToken", refreshToken));
        assertThat(ok(HttpMethod.GET, "/user/info", refreshed.get("accessToken").asText(), null).get("account").asText())
                .isEqualTo(account);
        // An access token given where a refresh token is expected is rejected by token type.
        assertThat(error(HttpMethod.POST, "/user/refresh-token", null,
                Map.of("refreshToken", login.get("accessToken").asText()))).isEqualTo("Token类型错误");
        assertThat(ok(HttpMethod.POST, "/user/logout", login.get("accessToken").asText(), null).asBoolean()).isTrue();

        String phone = newPhone();
        // A phone that was never registered still signs in. The returned user has type 0 and is
        // flagged as needing a password.
        JsonNode phoneLogin = ok(HttpMethod.POST, "/user/phone-login", null,
                Map.of("phone", phone, "verificationCode", sendCode(phone), "shopId", shopId));
        assertThat(phoneLogin.get("userInfo").get("type").asInt()).isZero();
        assertThat(phoneLogin.get("needSetPassword").asBoolean()).isTrue();
    }

    @Test
    void tokensAreRequiredAndRefreshTokensAreNotAccessTokens() {
        // Both a missing token and a malformed one give 401.
        assertThat(exchange(HttpMethod.GET, "/user/info", null, null).getStatusCodeValue()).isEqualTo(401);
        assertThat(exchange(HttpMethod.GET, "/user/info", "not-a-token", null).getStatusCodeValue()).isEqualTo(401);
        String account = register(newPhone(), unique("acc"));
        String refreshToken = ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "pw123456"))
                .get("refreshToken").asText();
        // A refresh token sent as the bearer token is also refused.
        assertThat(exchange(HttpMethod.GET, "/user/info", refreshToken, null).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void ownProfileFromUpdateToDeactivation() {
        String phone = newPhone();
        String account = register(phone, unique("acc"));
        String token = ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "pw123456"))
                .get("accessToken").asText();

        ok(HttpMethod.PUT, "/user/update", token, Map.of("nickname", "Nina", "signature", "hi"));
        ok(HttpMethod.POST, "/user/bind-email", token, Map.of("email", "nina@example.com"));
        JsonNode info = ok(HttpMethod.GET, "/user/info", token, null);
        assertThat(info.get("nickname").asText()).isEqualTo("Nina");

        // A password change needs a valid code. The real code below goes to the registered phone.
        assertThat(error(HttpMethod.PUT, "/user/password", token, Map.of("password", "x", "verificationCode", "000000")))
                .isEqualTo("验证码错误或已过期");
        ok(HttpMethod.PUT, "/user/password", token, Map.of("password", "second1", "verificationCode", sendCode(phone)));
        ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "second1"));

        String newPhone = newPhone();
        // A random old phone gives the mismatch error even though the code "1" is also bad.
        assertThat(error(HttpMethod.PUT, "/user/phone", token, Map.of("oldPhone", newPhone(), "newPhone", newPhone,
                "verificationCode", "1"))).isEqualTo("原手机号不匹配");
        // The code goes to the new phone, not the old one.
        ok(HttpMethod.PUT, "/user/phone", token, Map.of("oldPhone", phone, "newPhone", newPhone,
                "verificationCode", sendCode(newPhone)));
        String boundPhone = newPhone();
        ok(HttpMethod.POST, "/user/bind-phone", token, Map.of("phone", boundPhone, "verificationCode", sendCode(boundPhone)));
        assertThat(ok(HttpMethod.GET, "/user/info", token, null).get("phone").asText()).isEqualTo(boundPhone);

        // Needs no token. Logging in with third1 afterwards shows the reset reached the same
        // account through its latest bound phone.
        ok(HttpMethod.POST, "/user/reset-password-by-phone", null, Map.of("phone", boundPhone,
                "verificationCode", sendCode(boundPhone), "newPassword", "third1"));
        ok(HttpMethod.POST, "/user/login", null, Map.of("account", account, "password", "third1"));

        // After deactivation the old token gives 401, and the account name is free again.
        ok(HttpMethod.DELETE, "/user/deactivate", token, null);
        assertThat(exchange(HttpMethod.GET, "/user/info", token, null).getStatusCodeValue()).isEqualTo(401);
        assertThat(ok(HttpMethod.GET, "/user/check/account/" + account, null, null).get("available").asBoolean()).isTrue();
    }
}
