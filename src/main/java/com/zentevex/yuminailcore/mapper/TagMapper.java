/*
 * Gives generic MyBatis-Plus CRUD on TagDO rows through BaseMapper.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.TagDO;

public interface TagMapper extends BaseMapper<TagDO> {
}
