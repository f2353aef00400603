/*
 * Gives generic MyBatis-Plus CRUD on UserDO rows through BaseMapper.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.UserDO;

public interface UserMapper extends BaseMapper<UserDO> {
}
