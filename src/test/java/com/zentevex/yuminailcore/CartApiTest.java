/*
 * Drives one customer's cart through a fresh shop. It covers adding with merged quantities, range
 * checks on add and update, and the list with its computed totals and tag names. It then removes
 * by product, batch-removes by row id and clears. A second customer's token shows that batch
 * removal leaves rows it does not own in place, and a call with no token shows that the cart
 * requires sign-in.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Job 14: the customer's cart through /cart. */
class CartApiTest extends ApiTestSupport {

    @Test
    void addChangeListRemoveBatchRemoveAndClear() {
        Long shopId = createShop("9:00-21:00");
        String manager = managerToken(shopId);
        String tagName = unique("french");
        Long tagId = createTag(manager, tagName);
        // Only the first product carries the tag, so only the first row's tagNames is checked; the
        // prices 100, 80 and 50 feed the totals asserted below.
        Long first = createProduct(manager, unique("p"), 100, tagId.toString(), "60", "");
        Long second = createProduct(manager, unique("p"), 80, "", "30", "");
        Long third = createProduct(manager, unique("p"), 50, "", "30", "");
        String customer = customerToken(shopId);
        String other = customerToken(shopId);

        ok(HttpMethod.POST, "/cart/add", customer, Map.of("productId", first, "quantity", 1));
        // Adding the same product again merges into its row, 1 + 2 giving quantity 3, so the list
        // holds three rows and not four.
        ok(HttpMethod.POST, "/cart/add", customer, Map.of("productId", first, "quantity", 2));
        ok(HttpMethod.POST, "/cart/add", customer, Map.of("productId", second, "quantity", 1));
        ok(HttpMethod.POST, "/cart/add", customer, Map.of("productId", third, "quantity", 1));
        // Quantity 0 on add and 100 on update are both refused; the update to 99 right after
        // confirms that the upper bound 99 itself is allowed.
        assertThat(error(HttpMethod.POST, "/cart/add", customer, Map.of("productId", first, "quantity", 0)))
                .isEqualTo("购物车数量必须在1到99之间");
        assertThat(error(HttpMethod.PUT, "/cart/update", customer, Map.of("productId", first, "quantity", 100)))
                .isEqualTo("购物车数量必须在1到99之间");
        ok(HttpMethod.PUT, "/cart/update", customer, Map.of("productId", second, "quantity", 99));

        JsonNode cart = ok(HttpMethod.GET, "/cart/list", customer, null);
        assertThat(cart.size()).isEqualTo(3);
        // Rows are expected in the order they were added, so row 0 is the first product at 3 × 100
        // = 300.
        JsonNode firstRow = cart.get(0);
        assertThat(firstRow.get("productId").asLong()).isEqualTo(first);
        assertThat(firstRow.get("quantity").asInt()).isEqualTo(3);
        assertThat(firstRow.get("totalPrice").decimalValue()).isEqualByComparingTo("300");
        assertThat(firstRow.get("tagNames").asText()).isEqualTo(tagName);
        // Row 1 is the second product after the update to 99: 99 × 80 = 7920.
        assertThat(cart.get(1).get("totalPrice").decimalValue()).isEqualByComparingTo("7920");

        ok(HttpMethod.DELETE, "/cart/remove/" + first, customer, null);
        List<Long> rowIds = List.of(cart.get(1).get("id").asLong(), cart.get(2).get("id").asLong());
        // The other customer targets this customer's row ids; the list that follows still shows
        // both products, so the call removed nothing.
        ok(HttpMethod.POST, "/cart/batch-remove", other, rowIds);
        assertThat(ok(HttpMethod.GET, "/cart/list", customer, null).findValuesAsText("productId"))
                .containsExactly(second.toString(), third.toString());
        // batch-remove takes cart row ids, while remove takes a product id in the path.
        ok(HttpMethod.POST, "/cart/batch-remove", customer, List.of(rowIds.get(0)));
        assertThat(ok(HttpMethod.GET, "/cart/list", customer, null).findValuesAsText("productId"))
                .containsExactly(third.toString());
        ok(HttpMethod.DELETE, "/cart/clear", customer, null);
        assertThat(ok(HttpMethod.GET, "/cart/list", customer, null).size()).isZero();
        // Without a token the endpoint answers with HTTP 401 instead of a Result error.
        assertThat(exchange(HttpMethod.GET, "/cart/list", null, null).getStatusCodeValue()).isEqualTo(401);
    }
}
