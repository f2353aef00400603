package com.zentevex.yuminailcore.service;

/**
 * 消息中心客户端服务
 */
public interface MessageHubClientService {
    /**
     * 发送短信验证码
     */
    void sendSmsVerificationCode(String phone, String code);
}
