/*
 * Maps object storage file records between DTOs, database rows and VOs for create, update, delete
 * and lookup. Writes copy exactly five fields from the DTO: fileName, fileUrl, status, deleteTime
 * and recycleTime. Reads go through convertToVO, which also adds id and createTime. No query here
 * filters on a deleted flag, so listing returns every row the mapper sees, and status is the only
 * filter offered.
 */
package com.zentevex.yuminailcore.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zentevex.yuminailcore.dto.ObjectStorageFileDTO;
import com.zentevex.yuminailcore.entity.ObjectStorageFileDO;
import com.zentevex.yuminailcore.mapper.ObjectStorageFileMapper;
import com.zentevex.yuminailcore.service.ObjectStorageFileService;
import com.zentevex.yuminailcore.vo.ObjectStorageFileVO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * ObjectStorageFile 服务实现类
 * <p>
 * 提供对象存储文件管理的具体实现
 * </p>
 */
@Service
@RequiredArgsConstructor
public class ObjectStorageFileServiceImpl extends ServiceImpl<ObjectStorageFileMapper, ObjectStorageFileDO>
        implements ObjectStorageFileService {

    /**
     * Injected through the Lombok-generated constructor; every database call in this class goes
     * through it rather than through the inherited service methods.
     */
    private final ObjectStorageFileMapper objectStorageFileMapper;

    /**
     * 创建对象存储文件记录
     *
     * @param objectStorageFileDTO 对象存储文件 DTO
     * @return 创建对象存储文件的 ID
     */
    @Override
    public Long createObjectStorageFile(ObjectStorageFileDTO objectStorageFileDTO) {
        // 将 DTO 转换为 DO
        ObjectStorageFileDO objectStorageFileDO = new ObjectStorageFileDO();
        // Only these five fields come from the DTO; id and createTime are left unset on the new
        // entity.
        objectStorageFileDO.setFileName(objectStorageFileDTO.getFileName());
        objectStorageFileDO.setFileUrl(objectStorageFileDTO.getFileUrl());
        objectStorageFileDO.setStatus(objectStorageFileDTO.getStatus());
        objectStorageFileDO.setDeleteTime(objectStorageFileDTO.getDeleteTime());
        objectStorageFileDO.setRecycleTime(objectStorageFileDTO.getRecycleTime());
        
        // 插入到数据库
        objectStorageFileMapper.insert(objectStorageFileDO);
        // MyBatis-Plus writes the generated key back into the entity during insert, which is why
        // the id is read after the call.
        return objectStorageFileDO.getId();
    }

    /**
     * 更新对象存储文件记录
     *
     * @param id 对象存储文件 ID
     * @param objectStorageFileDTO 对象存储文件 DTO
     * @return 是否更新成功
     */
    @Override
    public boolean updateObjectStorageFile(Long id, ObjectStorageFileDTO objectStorageFileDTO) {
        // 获取对象存储文件
        ObjectStorageFileDO objectStorageFileDO = objectStorageFileMapper.selectById(id);
        // A missing id returns false without issuing an update.
        if (objectStorageFileDO == null) {
            return false;
        }

        // 更新对象存储文件记录
        objectStorageFileDO.setFileName(objectStorageFileDTO.getFileName());
        objectStorageFileDO.setFileUrl(objectStorageFileDTO.getFileUrl());
        objectStorageFileDO.setStatus(objectStorageFileDTO.getStatus());
        objectStorageFileDO.setDeleteTime(objectStorageFileDTO.getDeleteTime());
        objectStorageFileDO.setRecycleTime(objectStorageFileDTO.getRecycleTime());

        // 更新数据库
        return objectStorageFileMapper.updateById(objectStorageFileDO) > 0;
    }

    /**
     * 删除对象存储文件记录
     *
     * @param id 对象存储文件 ID
     * @return 是否删除成功
     */
    @Override
    public boolean deleteObjectStorageFile(Long id) {
        // Returns false when no row matched the id.
        return objectStorageFileMapper.deleteById(id) > 0;
    }

    /**
     * 根据 ID 获取对象存储文件
     *
     * @param id 对象存储文件 ID
     * @return 对象存储文件视图对象
     */
    @Override
    public ObjectStorageFileVO getObjectStorageFileById(Long id) {
        ObjectStorageFileDO objectStorageFileDO = objectStorageFileMapper.selectById(id);
        if (objectStorageFileDO == null) {
            return null;
        }
        return convertToVO(objectStorageFileDO);
    }

    /**
     * 获取所有对象存储文件列表
     *
     * @return 对象存储文件列表
     */
    @Override
    public List<ObjectStorageFileVO> listAllObjectStorageFiles() {
        // A null wrapper means no condition, so rows of every status are returned.
        List<ObjectStorageFileDO> objectStorageFileDOs = objectStorageFileMapper.selectList(null);
        return objectStorageFileDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * 根据状态获取对象存储文件列表
     *
     * @param status 文件状态
     * @return 对象存储文件列表
     */
    @Override
    public List<ObjectStorageFileVO> listObjectStorageFilesByStatus(Integer status) {
        // Exact match on status; each matching row is converted with convertToVO, and no match
        // gives an empty list.
        List<ObjectStorageFileDO> objectStorageFileDOs = objectStorageFileMapper.selectList(
                Wrappers.lambdaQuery(ObjectStorageFileDO.class)
                        .eq(ObjectStorageFileDO::getStatus, status)
        );
        return objectStorageFileDOs.stream()
                .map(this::convertToVO)
                .collect(Collectors.toList());
    }

    /**
     * 将 DO 转换为 VO
     *
     * @param objectStorageFileDO 对象存储文件 DO
     * @return 对象存储文件 VO
     */
    private ObjectStorageFileVO convertToVO(ObjectStorageFileDO objectStorageFileDO) {
        // Builds a new VO field by field; id and createTime are the two fields the DTO-based
        // writes never set.
        ObjectStorageFileVO objectStorageFileVO = new ObjectStorageFileVO();
        objectStorageFileVO.setId(objectStorageFileDO.getId());
        objectStorageFileVO.setFileName(objectStorageFileDO.getFileName());
        objectStorageFileVO.setFileUrl(objectStorageFileDO.getFileUrl());
        objectStorageFileVO.setCreateTime(objectStorageFileDO.getCreateTime());
        objectStorageFileVO.setStatus(objectStorageFileDO.getStatus());
        objectStorageFileVO.setDeleteTime(objectStorageFileDO.getDeleteTime());
        objectStorageFileVO.setRecycleTime(objectStorageFileDO.getRecycleTime());
        return objectStorageFileVO;
    }
}
