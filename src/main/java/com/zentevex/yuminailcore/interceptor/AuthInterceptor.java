/*
 * Runs before every non-excluded handler. It reads the Bearer token and refuses it if it is
 * missing, fails JwtUtil validation, or is a refresh token. It then loads the user the token names
 * and stores that user's id and type as request attributes, which controllers read through
 * @RequestAttribute. When the handler method carries @RequirePermission, PermissionService must
 * confirm the code for that user or the request is refused. Every refusal writes a JSON Result
 * directly and stops the chain.
 */
package com.zentevex.yuminailcore.interceptor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.PermissionService;
import com.zentevex.yuminailcore.utils.JwtUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 登录校验与权限校验：解析 Bearer 访问令牌，设置请求属性 userId、userType，
 * 并对标注 @RequirePermission 的处理器校验权限编码
 */
@Component
@RequiredArgsConstructor
public class AuthInterceptor implements HandlerInterceptor {

    private static final String BEARER_PREFIX = "Bearer ";

    private final JwtUtil jwtUtil;
    private final UserMapper userMapper;
    private final PermissionService permissionService;
    private final ObjectMapper objectMapper;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith(BEARER_PREFIX)) {
            return refuse(response, HttpStatus.UNAUTHORIZED, "未登录或Token缺失");
        }
        // Trimming removes extra spaces after the prefix, so "Bearer  abc " still yields "abc".
        String token = authorization.substring(BEARER_PREFIX.length()).trim();
        // Refusing refresh tokens here keeps a refresh token from standing in for an access token
        // on protected paths.
        if (!jwtUtil.validateToken(token) || jwtUtil.isRefreshToken(token)) {
            return refuse(response, HttpStatus.UNAUTHORIZED, "Token无效或已过期");
        }
        // The user is reloaded on every request, so a logically deleted account is refused even
        // while its token is still valid: selectById returns null for it.
        UserDO user = userMapper.selectById(jwtUtil.getUserIdFromToken(token));
        if (user == null) {
            return refuse(response, HttpStatus.UNAUTHORIZED, "用户不存在或已注销");
        }
        request.setAttribute("userId", user.getId());
        request.setAttribute("userType", user.getType());

        // Handlers that are not a HandlerMethod, such as static resource handlers, have no
        // annotation to read and pass once the login check succeeds.
        RequirePermission requirePermission = handler instanceof HandlerMethod
                ? ((HandlerMethod) handler).getMethodAnnotation(RequirePermission.class) : null;
        if (requirePermission != null && !permissionService.hasPermission(user.getId(), requirePermission.value())) {
            return refuse(response, HttpStatus.FORBIDDEN, "权限不足");
        }
        return true;
    }

    /**
     * Writes the body itself because returning false skips the controller, so
     * GlobalExceptionHandler never runs. The HTTP status is 401 or 403, while the body's code is
     * always 500.
     */
    private boolean refuse(HttpServletResponse response, HttpStatus status, String message) throws IOException {
        response.setStatus(status.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().write(objectMapper.writeValueAsString(Result.error(message)));
        return false;
    }
}
