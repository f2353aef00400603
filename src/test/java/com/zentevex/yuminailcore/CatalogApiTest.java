/*
 * Checks the customer-facing catalog on a shop rebuilt before every test. Each shop gets a type 3
 * user as nail artist, two tags, and two products: the first carries both tags and the artist, the
 * second only the art tag. The tests cover the public shop list and the coupons made with a shop,
 * and product listing by shop, tag and keyword along with the product detail. They also check that
 * likes and wishlist entries move their counters only once, and that the nail-artist listing
 * works. A new shop per test keeps ids and counters from one test out of the next.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Jobs 10, 11, 13 and 17: what a customer browses, likes and keeps, on a shop set up in the back office. */
class CatalogApiTest extends ApiTestSupport {

    /**
     * All of these fields are set again by shopWithProducts before each test.
     */
    private Long shopId;
    private String manager;
    private String customer;
    private Long artistId;
    private String gel;
    private Long gelProduct;
    private Long artProduct;

    @BeforeEach
    void shopWithProducts() {
        shopId = createShop("9:00-21:00");
        manager = managerToken(shopId);
        artistId = createUser(adminToken(shopId), unique("artist"), 3, shopId);
        // The gel tag name is unique and also starts the first product's name, so both the tag
        // filter and the keyword search find exactly that product.
        gel = unique("gel");
        Long gelTag = createTag(manager, gel);
        Long artTag = createTag(manager, unique("art"));
        // Tag ids are joined with ";"; the last argument lists the bookable artist ids, which is
        // the new artist here and empty for the second product.
        gelProduct = createProduct(manager, gel + " manicure", 100, gelTag + ";" + artTag, "60分钟", artistId.toString());
        artProduct = createProduct(manager, unique("painted"), 200, artTag.toString(), "90", "");
        customer = customerToken(shopId);
    }

    @Test
    void shopsAreListedForSignedOutUsersAndCreateMakesThreeVipAutoCoupons() {
        // The simple shop list is read with no token at all.
        assertThat(ids(ok(HttpMethod.GET, "/shop/list/simple", null, null))).contains(shopId.toString());
        assertThat(ok(HttpMethod.GET, "/shop/get/" + shopId, customer, null).get("businessHours").asText()).isEqualTo("9:00-21:00");
        JsonNode coupons = ok(HttpMethod.GET, "/coupon/list?page=1&size=10&shopId=" + shopId, manager, null).get("list");
        // A newly created shop already holds exactly three coupons, all VIP_AUTO, one for each
        // required VIP level.
        assertThat(coupons.findValuesAsText("couponScene")).containsExactly("VIP_AUTO", "VIP_AUTO", "VIP_AUTO");
        assertThat(coupons.findValuesAsText("requiredVipLevel")).containsExactlyInAnyOrder("青铜", "白银", "黄金");
    }

    @Test
    void productsByShopByTagBySearchAndDetail() {
        assertThat(ids(ok(HttpMethod.GET, "/product/list/shop/" + shopId, customer, null)))
                .containsExactlyInAnyOrder(gelProduct.toString(), artProduct.toString());
        assertThat(ids(ok(HttpMethod.GET, "/product/list/tag/" + gel, customer, null)))
                .containsExactly(gelProduct.toString());
        // An unknown tag yields an empty array, not an error.
        assertThat(ok(HttpMethod.GET, "/product/list/tag/" + unique("none"), customer, null).size()).isZero();
        assertThat(ids(ok(HttpMethod.GET, "/product/list/search?keyword=" + gel, customer, null)))
                .containsExactly(gelProduct.toString());
        JsonNode detail = ok(HttpMethod.GET, "/product/get/" + gelProduct, customer, null);
        assertThat(detail.get("tagList").size()).isEqualTo(2);
        assertThat(detail.get("bookableArtists").asText()).isEqualTo(artistId.toString());
        // An id 1000 past the second product is taken to be absent; the detail call still succeeds
        // but carries null data.
        assertThat(ok(HttpMethod.GET, "/product/get/" + (artProduct + 1000), customer, null).isNull()).isTrue();
    }

    /**
     * Re-reads the gel product's detail each time, so its like and collect counters reflect the
     * calls made just before.
     */
    private JsonNode product() {
        return ok(HttpMethod.GET, "/product/get/" + gelProduct, customer, null);
    }

    @Test
    void likesAndWishlistMoveTheCountsOnce() {
        ok(HttpMethod.POST, "/product-like/like/" + gelProduct, customer, null);
        ok(HttpMethod.POST, "/product-like/like/" + gelProduct, customer, null);
        // Two likes leave the count at 1, and the two unlikes below bring it to 0, not -1.
        assertThat(product().get("likeCount").asInt()).isEqualTo(1);
        assertThat(ok(HttpMethod.GET, "/product-like/check/" + gelProduct, customer, null).asBoolean()).isTrue();
        ok(HttpMethod.POST, "/product-like/unlike/" + gelProduct, customer, null);
        ok(HttpMethod.POST, "/product-like/unlike/" + gelProduct, customer, null);
        assertThat(product().get("likeCount").asInt()).isZero();

        // The wishlist works the same way: two adds of the gel product raise its collectCount to
        // 1, and the add of the art product counts only on that product.
        ok(HttpMethod.POST, "/wishlist/add", customer, Map.of("productId", gelProduct));
        ok(HttpMethod.POST, "/wishlist/add", customer, Map.of("productId", gelProduct));
        ok(HttpMethod.POST, "/wishlist/add", customer, Map.of("productId", artProduct));
        assertThat(product().get("collectCount").asInt()).isEqualTo(1);
        // A wishlist add of an unknown product is refused with an error, unlike the null detail
        // read above.
        assertThat(error(HttpMethod.POST, "/wishlist/add", customer, Map.of("productId", artProduct + 1000)))
                .isEqualTo("商品不存在或已下架");
        assertThat(ok(HttpMethod.GET, "/wishlist/check?productId=" + gelProduct, customer, null).asBoolean()).isTrue();
        // Two entries, one per product, despite the duplicate add.
        assertThat(ok(HttpMethod.GET, "/wishlist/list", customer, null).findValuesAsText("productId")).hasSize(2);
        ok(HttpMethod.POST, "/wishlist/remove", customer, Map.of("productId", gelProduct));
        ok(HttpMethod.POST, "/wishlist/remove", customer, Map.of("productId", gelProduct));
        assertThat(product().get("collectCount").asInt()).isZero();
        assertThat(ok(HttpMethod.GET, "/wishlist/check?productId=" + gelProduct, customer, null).asBoolean()).isFalse();
    }

    @Test
    void nailArtistsCreatedAsTypeThreeUsersAreListed() {
        // The list is keyed by userId, and the artist's detail is then fetched with the same user
        // id.
        assertThat(ok(HttpMethod.GET, "/nail-artist/list", customer, null).findValuesAsText("userId"))
                .contains(artistId.toString());
        JsonNode artist = ok(HttpMethod.GET, "/nail-artist/get/" + artistId, customer, null);
        assertThat(artist.get("shopId").asLong()).isEqualTo(shopId);
        // A newly created artist reports status 1.
        assertThat(artist.get("status").asInt()).isEqualTo(1);
    }
}
