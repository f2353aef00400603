/*
 * Exercises file storage against a running object store through the same MinIO client and config
 * the application uses. Uploads through the admin endpoint must land as objects in the configured
 * bucket, and both signed-URL endpoints must serve the same bytes. File records are also managed
 * directly through create, update, get, list and delete. A customer's avatar upload must be stored
 * under a per-user key and saved to the profile. Multipart uploads skip the shared JSON helpers,
 * so their Result envelopes are unwrapped by data.
 */
package com.zentevex.yuminailcore;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.zentevex.yuminailcore.config.MinioConfig;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

class FileStorageApiTest extends ApiTestSupport {

    /**
     * Injected from the application context, so the test reads exactly the bucket that the uploads
     * wrote to.
     */
    @Autowired
    private MinioClient minioClient;

    @Autowired
    private MinioConfig minioConfig;

    private Long shopId;
    private String token;

    @BeforeEach
    void shop() {
        shopId = createShop("9:00-21:00");
        token = adminToken(shopId);
    }

    /** Posts the bytes as the multipart field "file" and returns the Result body. */
    private JsonNode upload(String path, String token, String fileName, byte[] bytes) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Spring writes the part as a file only when the resource reports a filename, and a plain
        // ByteArrayResource reports none, hence the override.
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setBearerAuth(token);
        // Calls rest directly instead of ok, so the raw Result comes back and a non-200 code is
        // caught only by data.
        return rest.postForEntity(path, new HttpEntity<>(form, headers), JsonNode.class).getBody();
    }

    private byte[] readFromBucket(String fileUrl) throws Exception {
        // A stored fileUrl must be endpoint/bucket/ followed by the object key, e.g.
        // endpoint/bucket/avatar/7/x.jpg gives the key avatar/7/x.jpg.
        String prefix = minioConfig.getEndpoint() + "/" + minioConfig.getBucketName() + "/";
        assertThat(fileUrl).startsWith(prefix);
        // try-with-resources closes the object stream, which releases the client's connection.
        try (InputStream in = minioClient.getObject(GetObjectArgs.builder().bucket(minioConfig.getBucketName())
                .object(fileUrl.substring(prefix.length())).build())) {
            return in.readAllBytes();
        }
    }

    private byte[] download(String signedUrl) throws Exception {
        // A plain URL fetch with no auth header, so the signature in the URL alone must grant
        // access.
        try (InputStream in = new URL(signedUrl).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    void uploadedFilesLandInTheBucketAndSignedUrlsServeTheSameBytes() throws Exception {
        // One name with an extension and one without: both become readable objects. The second comes
        // after the S3 stand-in has dropped the idle connection (5 s) that the client must not reuse.
        for (String name : new String[] {"nail.png", "README"}) {
            if (name.equals("README")) {
                Thread.sleep(6000);
            }
            // The content is unique per run, so a match cannot come from an object left by an
            // earlier run.
            byte[] bytes = unique(name).getBytes(StandardCharsets.UTF_8);
            JsonNode file = data(upload("/admin/object-storage-file/upload", token, name, bytes));
            assertThat(file.get("fileName").asText()).isEqualTo(name);
            assertThat(file.get("status").asInt()).isEqualTo(1);
            assertThat(readFromBucket(file.get("fileUrl").asText())).isEqualTo(bytes);

            long id = file.get("id").asLong();
            // The admin and the general signed-URL endpoints are both checked against the same
            // record.
            assertThat(download(ok(HttpMethod.GET, "/admin/object-storage-file/get-signed-url/" + id, token, null)
                    .asText())).isEqualTo(bytes);
            assertThat(download(ok(HttpMethod.GET, "/file/get-signed-url/" + id, token, null).asText()))
                    .isEqualTo(bytes);
        }
        // An unknown id gives an error message here, while get on a deleted record below gives
        // null data.
        assertThat(error(HttpMethod.GET, "/admin/object-storage-file/get-signed-url/987654321", token, null))
                .isEqualTo("文件不存在");
        assertThat(error(HttpMethod.GET, "/file/get-signed-url/987654321", token, null)).isEqualTo("文件不存在");
    }

    @Test
    void fileRecordsCreateUpdateListByStatusAndDelete() {
        // A status between 601 and 799 that changes per run, so listing by it is expected to
        // return only the two records made here.
        int status = 700 + (int) (System.nanoTime() % 100);
        Long id = ok(HttpMethod.POST, "/admin/object-storage-file/create", token,
                Map.of("fileName", "a.png", "fileUrl", "http://h/b/a.png", "status", 1)).asLong();
        Long other = ok(HttpMethod.POST, "/admin/object-storage-file/create", token,
                Map.of("fileName", "b.png", "fileUrl", "http://h/b/b.png", "status", status)).asLong();
        assertThat(ok(HttpMethod.PUT, "/admin/object-storage-file/update/" + id, token,
                Map.of("fileName", "a2.png", "fileUrl", "http://h/b/a2.png", "status", status)).asBoolean()).isTrue();
        JsonNode got = ok(HttpMethod.GET, "/admin/object-storage-file/get/" + id, token, null);
        assertThat(got.get("fileName").asText()).isEqualTo("a2.png");
        // createTime was not sent, so the server must have filled it.
        assertThat(got.get("createTime").isNull()).isFalse();
        assertThat(ok(HttpMethod.GET, "/admin/object-storage-file/list/all", token, null).findValuesAsText("fileName"))
                .contains("a2.png", "b.png");
        assertThat(ok(HttpMethod.GET, "/admin/object-storage-file/list/status/" + status, token, null)
                .findValuesAsText("id")).containsExactlyInAnyOrder(id.toString(), other.toString());

        assertThat(ok(HttpMethod.DELETE, "/admin/object-storage-file/delete/" + id, token, null).asBoolean()).isTrue();
        assertThat(ok(HttpMethod.GET, "/admin/object-storage-file/get/" + id, token, null).isNull()).isTrue();
        // Deleting or updating a record that is already gone returns false, not an error.
        assertThat(ok(HttpMethod.DELETE, "/admin/object-storage-file/delete/" + id, token, null).asBoolean()).isFalse();
        assertThat(ok(HttpMethod.PUT, "/admin/object-storage-file/update/" + id, token, Map.of("fileName", "x"))
                .asBoolean()).isFalse();
    }

    @Test
    void avatarIsStoredUnderTheUserAndBecomesTheProfileAvatar() throws Exception {
        String customer = customerToken(shopId);
        Long userId = ok(HttpMethod.GET, "/user/info", customer, null).get("id").asLong();
        byte[] bytes = unique("avatar").getBytes(StandardCharsets.UTF_8);
        String avatarUrl = data(upload("/user/upload-avatar", customer, "me.jpg", bytes)).asText();
        // The key is avatar/{userId}/ followed by a name that keeps the .jpg extension of me.jpg.
        assertThat(avatarUrl).contains("/" + minioConfig.getBucketName() + "/avatar/" + userId + "/").endsWith(".jpg");
        assertThat(readFromBucket(avatarUrl)).isEqualTo(bytes);
        assertThat(ok(HttpMethod.GET, "/user/info", customer, null).get("avatar").asText()).isEqualTo(avatarUrl);
    }

    /**
     * Fails with the whole Result in the message when code is not 200; otherwise returns its data.
     */
    private static JsonNode data(JsonNode result) {
        assertThat(result.get("code").asInt()).as("%s", result).isEqualTo(200);
        return result.get("data");
    }
}
