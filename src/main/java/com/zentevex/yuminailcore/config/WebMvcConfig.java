/*
 * Applies AuthInterceptor to every request path except the listed public endpoints. Controllers on
 * any other path can therefore read the userId and userType request attributes it sets.
 */
package com.zentevex.yuminailcore.config;

import com.zentevex.yuminailcore.interceptor.AuthInterceptor;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册登录与权限拦截器；登录、注册、验证码、账号检查与门店简单列表无需登录
 */
@Configuration
@RequiredArgsConstructor
public class WebMvcConfig implements WebMvcConfigurer {

    private final AuthInterceptor authInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(authInterceptor)
                .addPathPatterns("/**")
                .excludePathPatterns(
                        "/user/login",
                        "/user/phone-login",
                        "/user/register",
                        "/user/send-verification-code",
                        "/user/reset-password-by-phone",
                        "/user/refresh-token",
                        "/user/check/**",
                        "/shop/list/simple",
                        "/admin/user/login",
                        "/error");
    }
}
