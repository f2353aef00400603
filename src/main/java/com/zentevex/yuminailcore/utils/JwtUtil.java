/*
 * Issues and reads HMAC-signed JWTs for users. Access and refresh tokens come from one builder and
 * differ only in the tokenType claim and their lifetime. Every reader goes through parseClaims,
 * which checks the signature and the expiry against the same key the constructor derives from the
 * configured secret. validateToken is the only check that does not throw; the other getters throw
 * on a bad or expired token, so callers validate first.
 */
package com.zentevex.yuminailcore.utils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * JWT 工具类：签发与解析访问令牌、刷新令牌
 */
@Component
public class JwtUtil {

    /**
     * Claim names written by generateToken and read back by the getters; renaming one makes tokens
     * already issued unreadable by these getters.
     */
    private static final String CLAIM_ACCOUNT = "account";
    private static final String CLAIM_TOKEN_TYPE = "tokenType";
    private static final String TOKEN_TYPE_ACCESS = "access";
    private static final String TOKEN_TYPE_REFRESH = "refresh";

    private final Key key;
    private final long accessTokenExpiration;
    private final long refreshTokenExpiration;

    public JwtUtil(@Value("${jwt.secret}") String secret,
                   @Value("${jwt.access-token-expiration}") long accessTokenExpiration,
                   @Value("${jwt.refresh-token-expiration}") long refreshTokenExpiration) {
        // Keys.hmacShaKeyFor rejects a secret shorter than 256 bits (32 UTF-8 bytes) with an
        // exception, so a short jwt.secret stops the bean from being created at startup.
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        this.accessTokenExpiration = accessTokenExpiration;
        this.refreshTokenExpiration = refreshTokenExpiration;
    }

    public String generateAccessToken(Long userId, String account) {
        return generateToken(userId, account, TOKEN_TYPE_ACCESS, accessTokenExpiration);
    }

    public String generateRefreshToken(Long userId, String account) {
        return generateToken(userId, account, TOKEN_TYPE_REFRESH, refreshTokenExpiration);
    }

    /**
     * 签名正确且未过期时为 true
     */
    public boolean validateToken(String token) {
        try {
            parseClaims(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    public boolean isRefreshToken(String token) {
        // A token with no tokenType claim yields null here, so the answer is false rather than an
        // error.
        return TOKEN_TYPE_REFRESH.equals(parseClaims(token).get(CLAIM_TOKEN_TYPE, String.class));
    }

    public Long getUserIdFromToken(String token) {
        // The subject holds the id as text (42 is stored as "42"), and the token type is not
        // checked, so an access or a refresh token both work here.
        return Long.valueOf(parseClaims(token).getSubject());
    }

    public String getAccountFromToken(String token) {
        return parseClaims(token).get(CLAIM_ACCOUNT, String.class);
    }

    private String generateToken(Long userId, String account, String tokenType, long expirationMillis) {
        Date now = new Date();
        return Jwts.builder()
                .setSubject(String.valueOf(userId))
                .claim(CLAIM_ACCOUNT, account)
                .claim(CLAIM_TOKEN_TYPE, tokenType)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expirationMillis))
                .signWith(key)
                .compact();
    }

    private Claims parseClaims(String token) {
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody();
    }
}
