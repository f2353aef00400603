/*
 * Issues and checks six-digit SMS verification codes, using Redis as the store.
 * sendVerificationCode generates a code, saves it per phone for five minutes, sets a per-phone
 * send marker for sixty seconds and hands the code to the message hub. verifyCode compares against
 * the saved code and deletes it on success, so each code verifies once. canResend reports whether
 * the send marker has expired. sendVerificationCode does not call canResend itself, so the
 * sixty-second spacing holds only when callers check it first.
 */
package com.zentevex.yuminailcore.service.impl;

import com.zentevex.yuminailcore.service.MessageHubClientService;
import com.zentevex.yuminailcore.service.VerificationCodeService;

import java.security.SecureRandom;
import java.time.Duration;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 验证码服务实现类
 * 通过消息中心发送短信验证码。
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VerificationCodeServiceImpl implements VerificationCodeService {

    private final StringRedisTemplate redisTemplate;
    private final MessageHubClientService messageHubClientService;

    private static final String CODE_PREFIX = "verification:code:";
    private static final String SEND_TIME_PREFIX = "verification:send_time:";
    private static final int CODE_LENGTH = 6;
    private static final int CODE_EXPIRE_MINUTES = 5;
    private static final int RESEND_INTERVAL_SECONDS = 60;

    @Override
    public String generateVerificationCode() {
        // Each of the six digits is drawn independently from 0 to 9, and the result is a string,
        // so leading zeros are kept, for example 042917.
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    @Override
    public void sendVerificationCode(String phone) {
        String code = generateVerificationCode();
        
        // 存储验证码到Redis，设置5分钟过期
        String codeKey = CODE_PREFIX + phone;
        String sendTimeKey = SEND_TIME_PREFIX + phone;
        
        // A new send overwrites any earlier code for the phone, so the older code stops working
        // and the five-minute window restarts. Both keys are written before the SMS is sent, so a
        // failed send still leaves them in place.
        redisTemplate.opsForValue().set(codeKey, code, Duration.ofMinutes(CODE_EXPIRE_MINUTES));
        redisTemplate.opsForValue().set(sendTimeKey, String.valueOf(System.currentTimeMillis()), 
                Duration.ofSeconds(RESEND_INTERVAL_SECONDS));
        
        messageHubClientService.sendSmsVerificationCode(phone, code);
        log.info("验证码已发送，手机号: {}", phone);
    }

    @Override
    public boolean verifyCode(String phone, String code) {
        String codeKey = CODE_PREFIX + phone;
        String storedCode = redisTemplate.opsForValue().get(codeKey);
        
        if (storedCode == null) {
            log.warn("验证码不存在或已过期，手机号: {}", phone);
            return false;
        }
        
        // A wrong code leaves the stored one in place, so the user can retry until it expires.
        if (!storedCode.equals(code)) {
            log.warn("验证码错误，手机号: {}", phone);
            return false;
        }
        
        // 验证成功后删除验证码
        redisTemplate.delete(codeKey);
        log.info("验证码验证成功，手机号: {}", phone);
        return true;
    }

    @Override
    public boolean canResend(String phone) {
        String sendTimeKey = SEND_TIME_PREFIX + phone;
        // Only the key's presence matters; the stored timestamp is never read.
        String sendTime = redisTemplate.opsForValue().get(sendTimeKey);
        
        // 如果Redis中不存在键，说明可以立即发送（已经过期或从未发送过）
        return sendTime == null;
    }
}
