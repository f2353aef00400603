/*
 * Smoke test: the application context starts, and the simple shop list answers a caller with no
 * token with code 200 and an array.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ApplicationStartTest extends ApiTestSupport {

    @Test
    void startsAndListsShopsForSignedOutUsers() {
        JsonNode result = call(HttpMethod.GET, "/shop/list/simple", null, null);
        assertThat(result.get("code").asInt()).isEqualTo(200);
        assertThat(result.get("data").isArray()).isTrue();
    }
}
