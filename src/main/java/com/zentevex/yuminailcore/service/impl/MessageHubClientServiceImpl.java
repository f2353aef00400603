/*
 * Publishes an SMS verification-code request to a RabbitMQ queue for a message consumer to act on.
 * sendSmsVerificationCode builds a map naming receiver, channel, template and source system, nests
 * the template parameters, serializes everything with Jackson to UTF-8 JSON and sends it as a
 * prebuilt AMQP message. Any failure along the way is logged and rethrown as an unchecked
 * exception, so the caller always learns that the send failed.
 */
package com.zentevex.yuminailcore.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zentevex.yuminailcore.service.MessageHubClientService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Service;

/**
 * 消息中心客户端服务实现类
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MessageHubClientServiceImpl implements MessageHubClientService {
    
    private final RabbitTemplate rabbitTemplate;
    private final ObjectMapper objectMapper;

    /**
     * convertAndSend is given only this name, so it serves as the routing key on the default
     * exchange, which delivers straight to the queue of that name.
     */
    private static final String SMS_QUEUE = "smsQueue";
    private static final String SOURCE_SYSTEM = "yuminail";
    private static final String VERIFY_TEMPLATE_CODE = "SPUG0001";

    @Override
    public void sendSmsVerificationCode(String phone, String code) {
        try {
            // 构建消息体
            Map<String, Object> messageBody = new HashMap<>();
            messageBody.put("receiver", phone);
            messageBody.put("channelType", "SMS");
            messageBody.put("msgType", "VERIFICATION");
            messageBody.put("templateCode", VERIFY_TEMPLATE_CODE);
            messageBody.put("sourceSystem", SOURCE_SYSTEM);
            // Generated fresh on every call, so two sends of the same code carry different
            // uniqueId values; it is unrelated to the AMQP messageId set below.
            messageBody.put("uniqueId", UUID.randomUUID().toString());
            messageBody.put("sendMethod", "SPUG");
            
            // 构建模板参数
            Map<String, Object> templateParams = new HashMap<>();
            templateParams.put("name", "YumiNail");
            templateParams.put("code", code);
            templateParams.put("number", "5");
            // The template parameters go in as a nested JSON object under templateParams rather
            // than being flattened into the body.
            messageBody.put("templateParams", templateParams);

            // 转换为 JSON 字符串
            String jsonBody = objectMapper.writeValueAsString(messageBody);

            // 构建消息并设置 content-type 为 application/json
            Message message = MessageBuilder.withBody(jsonBody.getBytes(StandardCharsets.UTF_8))
                    .setContentType("application/json")
                    .setContentEncoding(StandardCharsets.UTF_8.name())
                    .setMessageId(UUID.randomUUID().toString())
                    .build();

            // 发送消息到 smsQueue
            rabbitTemplate.convertAndSend(SMS_QUEUE, message);
            
            log.info("短信验证码消息已发送到队列，手机号: {}, sourceSystem: {}, templateCode: {}", 
                    phone, SOURCE_SYSTEM, VERIFY_TEMPLATE_CODE);
        } catch (Exception e) {
            log.error("发送短信验证码失败", e);
            // Jackson serialization errors and AMQP send failures are wrapped alike, with the
            // original exception kept as the cause.
            throw new RuntimeException("发送短信验证码失败: " + e.getMessage(), e);
        }
    }
}
