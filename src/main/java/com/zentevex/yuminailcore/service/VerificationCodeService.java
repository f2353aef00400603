package com.zentevex.yuminailcore.service;

/**
 * 验证码缓存服务
 */
public interface VerificationCodeService {
    /**
     * 生成验证码
     */
    String generateVerificationCode();

    /**
     * 发送验证码（生成+缓存+发送）
     */
    void sendVerificationCode(String phone);

    /**
     * 验证验证码
     */
    boolean verifyCode(String phone, String code);

    /**
     * 检查是否可以重新发送验证码
     */
    boolean canResend(String phone);
}
