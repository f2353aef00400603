/*
 * Manages stored file records under /admin/object-storage-file, using MinioService for the file
 * bytes and ObjectStorageFileService for the database rows. Upload stores the file under a random
 * object name, saves a row holding the original name and the returned URL, then reads that row
 * back. The signed-URL endpoint works in the other direction: it takes the object name from the
 * last path segment of the stored URL. The remaining endpoints pass straight through to the record
 * service.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.ObjectStorageFileDTO;
import com.zentevex.yuminailcore.service.MinioService;
import com.zentevex.yuminailcore.service.ObjectStorageFileService;
import com.zentevex.yuminailcore.vo.ObjectStorageFileVO;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 对象存储文件表控制器
 */
@RestController
@RequestMapping("/admin/object-storage-file")
@RequiredArgsConstructor
public class ObjectStorageFileController {

    private final ObjectStorageFileService objectStorageFileService;
    /**
     * Only upload and get-signed-url call this; the CRUD endpoints go to the record service alone.
     */
    private final MinioService minioService;

    /**
     * 上传文件到MinIO并保存到数据库
     */
    @PostMapping("/upload")
    public Result<ObjectStorageFileVO> uploadFile(@RequestParam("file") MultipartFile file) {
        // Any exception in the upload steps, whether from MinIO or from the database, is caught
        // and returned as an error Result carrying its message instead of propagating.
        try {
            // 生成唯一的文件名
            String originalFilename = file.getOriginalFilename();
            int dotIndex = originalFilename.lastIndexOf(".");
            // The extension keeps its dot and is taken from the last dot only: "photo.jpg" gives
            // ".jpg", "a.tar.gz" gives ".gz", and "README" gives an empty string.
            String fileExtension = dotIndex == -1 ? "" : originalFilename.substring(dotIndex);
            // The random UUID prefix keeps object names distinct even when two uploads share an
            // original filename, for example "<uuid>.jpg".
            String objectName = UUID.randomUUID().toString() + fileExtension;
            
            // 上传文件到MinIO
            String fileUrl = minioService.uploadFile(file, objectName);
            
            // 保存文件信息到数据库
            ObjectStorageFileDTO dto = new ObjectStorageFileDTO();
            dto.setFileName(originalFilename);
            dto.setFileUrl(fileUrl);
            // Every uploaded file's row is created with status 1, which is the value
            // /list/status/1 would match.
            dto.setStatus(1);
            
            Long fileId = objectStorageFileService.createObjectStorageFile(dto);
            // The row is read back by its new id, so the response carries the VO as stored rather
            // than the DTO built above.
            ObjectStorageFileVO fileVO = objectStorageFileService.getObjectStorageFileById(fileId);
            return Result.success(fileVO);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error("文件上传失败: " + e.getMessage());
        }
    }

    /**
     * 获取文件的预签名URL
     */
    @GetMapping("/get-signed-url/{fileId}")
    public Result<String> getSignedUrl(@PathVariable Long fileId,
                                      @RequestParam(defaultValue = "60") Integer expiryTimeInMinutes) {
        // expiryTimeInMinutes defaults to 60 when the query parameter is absent and is passed
        // unchanged to MinioService; any exception below is returned as an error Result.
        try {
            // 获取文件信息
            ObjectStorageFileVO fileVO = objectStorageFileService.getObjectStorageFileById(fileId);
            if (fileVO == null) {
                return Result.error("文件不存在");
            }
            
            // 从文件URL中提取对象名称
            String fileUrl = fileVO.getFileUrl();
            // 从URL中提取对象名称（假设URL格式为：http://host:port/bucketName/objectName）
            int lastSlashIndex = fileUrl.lastIndexOf("/");
            if (lastSlashIndex == -1) {
                return Result.error("文件URL格式错误");
            }
            String objectName = fileUrl.substring(lastSlashIndex + 1);
            
            // 生成预签名URL
            String signedUrl = minioService.getPresignedUrl(objectName, expiryTimeInMinutes);
            return Result.success(signedUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error("获取签名链接失败: " + e.getMessage());
        }
    }

    /**
     * 创建对象存储文件
     */
    @PostMapping("/create")
    public Result<Long> createObjectStorageFile(@RequestBody ObjectStorageFileDTO objectStorageFileDTO) {
        // Unlike upload, this saves the DTO exactly as sent and stores no object, so the body
        // supplies its own fileUrl and status.
        Long id = objectStorageFileService.createObjectStorageFile(objectStorageFileDTO);
        return Result.success(id);
    }

    /**
     * 更新对象存储文件
     */
    @PutMapping("/update/{id}")
    public Result<Boolean> updateObjectStorageFile(@PathVariable Long id, @RequestBody ObjectStorageFileDTO objectStorageFileDTO) {
        boolean success = objectStorageFileService.updateObjectStorageFile(id, objectStorageFileDTO);
        return Result.success(success);
    }

    /**
     * 删除对象存储文件
     */
    @DeleteMapping("/delete/{id}")
    public Result<Boolean> deleteObjectStorageFile(@PathVariable Long id) {
        boolean success = objectStorageFileService.deleteObjectStorageFile(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取对象存储文件详情
     */
    @GetMapping("/get/{id}")
    public Result<ObjectStorageFileVO> getObjectStorageFileById(@PathVariable Long id) {
        ObjectStorageFileVO objectStorageFileVO = objectStorageFileService.getObjectStorageFileById(id);
        return Result.success(objectStorageFileVO);
    }

    /**
     * 查询所有对象存储文件
     */
    @GetMapping("/list/all")
    public Result<List<ObjectStorageFileVO>> listAllObjectStorageFiles() {
        List<ObjectStorageFileVO> objectStorageFileVOs = objectStorageFileService.listAllObjectStorageFiles();
        return Result.success(objectStorageFileVOs);
    }

    /**
     * 根据状态查询对象存储文件
     */
    @GetMapping("/list/status/{status}")
    public Result<List<ObjectStorageFileVO>> listObjectStorageFilesByStatus(@PathVariable Integer status) {
        List<ObjectStorageFileVO> objectStorageFileVOs = objectStorageFileService.listObjectStorageFilesByStatus(status);
        return Result.success(objectStorageFileVOs);
    }
}
