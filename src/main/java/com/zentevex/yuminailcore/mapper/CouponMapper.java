/*
 * Generic MyBatis-Plus CRUD for CouponDO; @Mapper lets MyBatis detect and implement the interface.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.CouponDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CouponMapper extends BaseMapper<CouponDO> {
}
