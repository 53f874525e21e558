/*
 * Carries one stored file's metadata as text properties: names, extension, size, ordering, owning
 * object, storage type, time and path, status and upload details. It also holds an optional
 * StorageBlob and a content flag that starts true. Apart from plain accessors, getFullViewFileName
 * derives the download name from the display name or the file name, plus the extension.
 */
package com.evtetec.module;

/**
 * 附件信息(表 TA_HORIZON_INFO)
 */
public class StorageAttachment extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * Starts true for every new instance. It is the only field with a non-default initial value,
     * and it is changed through setIsHoldContent.
     */
    private boolean isHoldContent = true;
    private String fileName;
    private String saveName;
    /**
     * Stored without a leading dot, because getFullViewFileName inserts the dot. A stored ".pdf"
     * would give a name such as "report..pdf".
     */
    private String extention;
    /**
     * The size is a string, so this class does no arithmetic or unit conversion on it.
     */
    private String fileSize;
    private String orderNo;
    private String objectId;
    private String active;
    private String saveType;
    /**
     * The save time is plain text; this class imposes no format on it.
     */
    private String saveTime;
    private String savePath;
    private String viewFileName;
    private String comments;
    private String userId;
    private String tableName;
    private String columnName;
    private String fileContentId;
    private String fieldName;
    private String status;
    private String uploadType;
    private String contentSaveType;
    /**
     * The associated blob object may be null; the accessors only store and return the reference.
     */
    private StorageBlob storageBlob;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getViewFileName() {
        return viewFileName;
    }

    public void setViewFileName(String viewFileName) {
        this.viewFileName = viewFileName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFileContentId() {
        return fileContentId;
    }

    public void setFileContentId(String fileContentId) {
        this.fileContentId = fileContentId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getContentSaveType() {
        return contentSaveType;
    }

    public void setContentSaveType(String contentSaveType) {
        this.contentSaveType = contentSaveType;
    }

    public StorageBlob getStorageBlob() {
        return storageBlob;
    }

    public void setStorageBlob(StorageBlob storageBlob) {
        this.storageBlob = storageBlob;
    }

    public boolean isHoldContent() {
        return isHoldContent;
    }

    public void setIsHoldContent(boolean isHoldContent) {
        this.isHoldContent = isHoldContent;
    }

    /**
     * 下载时显示的文件全名: 显示名(无则为文件名)加扩展名
     */
    public String getFullViewFileName() {
        // A display name counts only when it is non-blank. For example, viewFileName "report" with
        // extention "pdf" gives "report.pdf", while a blank viewFileName with fileName "a" and no
        // extension gives "a". If both names are unusable and fileName is null, concatenation
        // yields the text "null" followed by any extension.
        String name = (viewFileName != null && viewFileName.trim().length() > 0) ? viewFileName : fileName;
        // An empty or null extension appends nothing, so the name is returned without a dot.
        if (extention != null && extention.length() > 0) {
            name = name + "." + extention;
        }
        return name;
    }
}
