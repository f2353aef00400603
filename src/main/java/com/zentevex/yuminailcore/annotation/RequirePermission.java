/*
 * Runtime-retained method annotation that carries one permission code. AuthInterceptor reads it
 * from the handler method and refuses callers who lack that code.
 */
package com.zentevex.yuminailcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记处理器所需的权限编码，由权限拦截器校验
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequirePermission {
    String value();
}
