package com.zentevex.yuminailcore.dto;

import lombok.Data;

@Data
public class CartDTO {

    private Integer quantity;
    private Long productId;
}
