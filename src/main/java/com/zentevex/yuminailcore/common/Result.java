/*
 * Uniform response envelope. The success factories set code 200 and message "success" with
 * optional data, while error sets code 500 with the given message and leaves data null.
 */
package com.zentevex.yuminailcore.common;

import lombok.Data;

/**
 * 统一响应结果，code 200 为成功，500 为失败
 */
@Data
public class Result<T> {

    private Integer code;

    private String message;

    private T data;

    public static <T> Result<T> success() {
        // Delegates with null data, so success() and success(null) build identical envelopes.
        return success(null);
    }

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(200);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    public static <T> Result<T> error(String message) {
        Result<T> result = new Result<>();
        result.setCode(500);
        result.setMessage(message);
        return result;
    }
}
