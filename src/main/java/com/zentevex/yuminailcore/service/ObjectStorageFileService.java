/*
 * Declares the object storage file record service: ObjectStorageFileDTO in, ObjectStorageFileVO
 * out, IService CRUD over ObjectStorageFileDO, and listing by an Integer status.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.ObjectStorageFileDTO;
import com.zentevex.yuminailcore.entity.ObjectStorageFileDO;
import com.zentevex.yuminailcore.vo.ObjectStorageFileVO;

import java.util.List;

public interface ObjectStorageFileService extends IService<ObjectStorageFileDO> {

    Long createObjectStorageFile(ObjectStorageFileDTO dto);

    boolean updateObjectStorageFile(Long id, ObjectStorageFileDTO dto);

    boolean deleteObjectStorageFile(Long id);

    ObjectStorageFileVO getObjectStorageFileById(Long id);

    List<ObjectStorageFileVO> listAllObjectStorageFiles();

    /**
     * Filters by an Integer status code, returning the matching records as a list.
     */
    List<ObjectStorageFileVO> listObjectStorageFilesByStatus(Integer status);
}
