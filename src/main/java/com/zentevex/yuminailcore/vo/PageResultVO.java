/*
 * One page of results; total counts every match, not only the elements in list.
 */
package com.zentevex.yuminailcore.vo;

import java.util.List;

import lombok.Data;

/**
 * 分页结果VO
 */
@Data
public class PageResultVO<T> {
    private List<T> list;
    private Long total;
    private Integer page;
    private Integer size;
}
