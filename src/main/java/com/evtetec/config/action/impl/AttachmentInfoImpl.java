package com.evtetec.config.action.impl;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.AttachmentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of <code>AttachmentInfo</code>.
 */
public class AttachmentInfoImpl implements AttachmentInfo {

    private static final long serialVersionUID = 1L;
    private String uploadType;
    private String fieldName;
    private String tableName;
    private String columnName;
    private String saveType;
    private String attachmentIdField;
    private String contentIdField;
    private String viewFileNameField;
    private String fileCommentsField;
    private boolean isHoldContent;
    private long allowableMaxSize;
    private String allowableExtensions;  //用逗号分隔的后缀
    private Map allowableExtensionsMap;
    private boolean isInverseExtensions;

    /**
     * Get the value of uploadType.
     * @return value of uploadType.
     */
    public String getUploadType() {
        return uploadType;
    }

    /**
     * Set the value of uploadType.
     * @param uploadType value to assign to uploadType.
     */
    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Get the value of fieldName.
     * @return value of fieldName.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Set the value of fieldName.
     * @param fieldName value to assign to fieldName.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Get the value of tableName.
     * @return value of tableName.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Set the value of tableName.
     * @param tableName value to assign to tableName.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Get the value of columnName.
     * @return value of columnName.
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Set the value of columnName.
     * @param columnName value to assign to columnName.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Get the value of saveType.
     * @return value of saveType.
     */
    public String getSaveType() {
        return saveType;
    }

    /**
     * Set the value of saveType.
     * @param saveType value to assign to saveType.
     */
    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    /**
     * Get the value of attachmentIdField.
     * @return value of attachmentIdField.
     */
    public String getAttachmentIdField() {
        return attachmentIdField;
    }

    /**
     * Set the value of attachmentIdField.
     * @param attachmentIdField value to assign to attachmentIdField.
     */
    public void setAttachmentIdField(String attachmentIdField) {
        this.attachmentIdField = attachmentIdField;
    }

    /**
     * Get the value of contentIdField.
     * @return value of contentIdField.
     */
    public String getContentIdField() {
        return contentIdField;
    }

    /**
     * Set the value of contentIdField.
     * @param contentIdField value to assign to contentIdField.
     */
    public void setContentIdField(String contentIdField) {
        this.contentIdField = contentIdField;
    }

    /**
     * 取得显示给用户浏览的文件名称.
     * @return 显示给用户浏览的文件名称
     */
    public String getViewFileNameField() {
        return viewFileNameField;
    }

    /**
     * 设置显示给用户浏览的文件名称字段.
     * @param inputViewFileNameField 显示给用户浏览的文件名称字段
     */
    public void setViewFileNameField(String inputViewFileNameField) {
        viewFileNameField = inputViewFileNameField;
    }

    /**
     * 取得文件的描述信息.
     * @return 文件的描述信息
     */
    public String getFileCommentsField() {
        return fileCommentsField;
    }

    /**
     * 设置文件描述信息的获取字段.
     * @param inputFileCommentsField 文件描述信息的获取字段
     */
    public void setFileCommentsField(String inputFileCommentsField) {
        this.fileCommentsField = inputFileCommentsField;
    }

    /**
     * Determines if attachment should be stored in memory or to disk.
     * @param isHoldContent true if the attachment should be held in memory,
     * false if the attachment should be streamed directly to disk from the input stream
     */
    public void setIsHoldContent(boolean isHoldContent) {
        this.isHoldContent = isHoldContent;
    }

    /**
     * Returns true if the attachment should be held in memory
     * and be accessed through getContents.
     * @return true if the attachment should be held in memory
     * and be accessed through getContents, false if
     * the attachment was streamed directly to disk
     */
    public boolean isHoldContent() {
        return isHoldContent;
    }

    /**
     * Return comma-delimited string of allowable file extensions, or
     * the configured upload default if none is set here.
     * @return the string of comma-delimited allowable file types
     */
    public String getAllowableExtensions() {
        // A null or empty local value falls back to the global upload setting, so this never
        // returns the local empty string.
        if (allowableExtensions != null && allowableExtensions.length() != 0) {
            return allowableExtensions;
        }
        return ConfigurationInfoFactory.getConfigurationInfo().getUploadFileInfo().getAllowableExtensions();
    }

    /**
     * Set the value of extensions.
     * @param extensions value to assign to extensions.
     */
    public void setAllowableExtensions(String extensions) {
        // A null argument changes nothing. The stored string is trimmed and lower-cased, but the
        // map is built from the split parts.
        if (extensions != null) {
            allowableExtensions = extensions.trim().toLowerCase();
            String[] exts = allowableExtensions.split(",");
            int extNum = exts.length;

            //针对多种扩展名拼成的字符串，如 jpg,exe,dbf
            if (extNum > 1) {
                allowableExtensionsMap = new HashMap(extNum);
                for (int i = 0; i < extNum; i++) {
                    String ext = exts[i].trim();
                    if (ext.length() > 0) {
                        allowableExtensionsMap.put(ext, ext);
                    }
                }
            } else {
                //针对单一 扩展名,如:"jpg"
                exts[0] = exts[0].trim();
                // A blank single value creates no map. The field keeps whatever map it already
                // had, or null.
                if (exts[0].length() > 0) {
                    allowableExtensionsMap = new HashMap(1);
                    allowableExtensionsMap.put(exts[0],exts[0]);
                }
            }
        }
    }

    public Map getAllowableExtensionsMap(){
        // Lazily replaces a null map with an empty one. A copy is returned, so changes by the
        // caller never reach the stored map.
        if(allowableExtensionsMap == null){
            allowableExtensionsMap = new HashMap(0);
        }

        Map m = new HashMap(allowableExtensionsMap.size());
        m.putAll(allowableExtensionsMap);
        return m;
    }

    /**
     * Returns true if the specified allowableExtensions are
     * to be inversed.
     * @return true if the specified allowableExtensions are
     * to be inversed
     */
    public boolean isInverseExtensions() {
        return isInverseExtensions;
    }

    /**
     * Configures the extensions argument to setAllowableExtensions
     * to specify what file types are not allowable, as opposed to
     * what file types are allowable.
     * @param isInverseExtensions true if file types specified by
     * setAllowableExtensions should be inverted
     */
    public void setInverseExtensions(boolean isInverseExtensions) {
        this.isInverseExtensions = isInverseExtensions;
    }

    /**
     * Get the maximum allowable size of the file in bytes.
     * @return the maximum allowable size of the file in bytes
     */
    public long getAllowableMaxSize() {
        return allowableMaxSize;
    }

    /**
     * Set the maximum allowable size of the file in bytes.
     * @param maxSize the maximum allowable size of the file in bytes
     */
    public void setAllowableMaxSize(String maxSize) {
        // Throws NumberFormatException for null, blank or non-numeric input. Values such as "10M"
        // are not accepted.
        allowableMaxSize = Long.parseLong(maxSize);
    }

}
