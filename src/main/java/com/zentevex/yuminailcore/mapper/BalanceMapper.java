/*
 * Gives generic MyBatis-Plus CRUD on BalanceDO rows through BaseMapper.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.BalanceDO;

public interface BalanceMapper extends BaseMapper<BalanceDO> {
}
