package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class BindEmailRequestDTO {

    private String email;
}
