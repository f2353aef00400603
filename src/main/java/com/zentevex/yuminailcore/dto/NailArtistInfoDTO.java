/*
 * Nail artist view combining the fields of the artist record with user and shop data that
 * NailArtistInfoDO does not hold, such as nickname, signature, shop id and shop name.
 */
package com.zentevex.yuminailcore.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 美甲师信息DTO
 */
@Data
public class NailArtistInfoDTO {

    private Long id;
    private Long userId;
    private String nickname;
    private Long shopId;
    private String signature;
    private String shopName;
    private String identity;
    private Integer experience;
    private String skills;
    private BigDecimal rating;
    private Integer status;
    private String portfolio;
}
