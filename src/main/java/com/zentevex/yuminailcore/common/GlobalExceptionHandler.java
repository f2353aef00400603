/*
 * Turns any RuntimeException that escapes a controller into a Result with code 500, using the
 * exception's message as the response message.
 */
package com.zentevex.yuminailcore.common;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 服务以 RuntimeException 报告的拒绝，转为带其消息的 Result.error
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(RuntimeException.class)
    public Result<Void> handleRuntimeException(RuntimeException e) {
        return Result.error(e.getMessage());
    }
}
