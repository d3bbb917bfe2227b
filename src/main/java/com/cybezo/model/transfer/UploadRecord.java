/*
 * Tracks the upload of a local file into a folder, taking the name, format and size from the file
 * when built; target_file_id defaults to -1 unless the constructor sets it. On success it parses
 * the response into a FileItem and fills the file id, version key and update time from it before
 * observers are told.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.Entity;
import com.cybezo.json.JSON;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.SystemHelper;

@Entity
public class UploadRecord extends TransferUpdateable {
    /**
     * 目标文件id
     */
    public long target_file_id = -1;

    /**
     * 上传目标文件夹
     */
    public long folder_id;

    /**
     * 本地文件路径
     */
    public String fileSavePath;

    /**
     * 文件名称
     */
    public String fileName;

    /**
     * 文件格式
     */
    public String format;

    /**
     * 上传文件成功后生成的文件id
     */
    private long file_id;
    /**
     * 上传文件成功后生成的文件对应的版本key
     */
    private String file_version_key;

    /**
     * 上传文件成功后的生成的更新时间
     */
    private long updateTime;

    /**
     * 上传成功后生成的文件对象
     */
    public FileItem fileItem;

    public UploadRecord() {
    }

    public UploadRecord(long folder_id, long target_file_id, String fileSavePath, String fileName) {
        this.folder_id = folder_id;
        this.target_file_id = target_file_id;
        this.fileSavePath = fileSavePath;
        this.fileName = fileName;
        format = SystemHelper.getFileFormat(fileName);
        // The format and size are read at construction, so total is known before any progress
        // arrives.
        total = SystemHelper.getFileSize(fileSavePath);
    }

    public long getFile_id() {
        return file_id;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setFile_id(long file_id) {
        this.file_id = file_id;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void onPresign_upload() {
        // presign_upload is not one of the states isWait excludes, so the record still counts as
        // waiting.
        state = BaseState.presign_upload;
        notifyObservers();
    }

    /**
     * 是否应该获取文件本地路径获取存储Icon
     *
     * @return 是否应该
     */
    public boolean shouldShowIconByPath() {
        return SystemHelper.canShowIconByPath(fileSavePath);
    }

    /**
     * 上传成功时解析返回的文件对象
     */
    @Override
    public void onSuccess(Object response) {
        // The response must not be null, and its toString text must hold a FileItem as JSON. These
        // fields are set before super.onSuccess, so the observers notified there already see them.
        fileItem = JSON.fromJson(response.toString(), FileItem.class);
        file_id = fileItem.getItemId();
        file_version_key = fileItem.getFile_version_key();
        updateTime = SystemHelper.getCurrentTime();
        super.onSuccess(response);
    }
}
