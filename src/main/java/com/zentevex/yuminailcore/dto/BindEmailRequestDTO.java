/*
 * Request body holding the email address to bind to the current account.
 */
package com.zentevex.yuminailcore.dto;

import lombok.Data;

/**
 * 绑定邮箱请求DTO
 */
@Data
public class BindEmailRequestDTO {

    private String email;
}
