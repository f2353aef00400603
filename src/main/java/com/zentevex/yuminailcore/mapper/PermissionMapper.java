/*
 * Generic MyBatis-Plus CRUD for PermissionDO rows; @Mapper lets MyBatis detect and implement this
 * interface.
 */
package com.zentevex.yuminailcore.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zentevex.yuminailcore.entity.PermissionDO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PermissionMapper extends BaseMapper<PermissionDO> {
}
