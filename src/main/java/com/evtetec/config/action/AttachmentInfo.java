/*
 * Read-only settings for one uploaded file field of an action: how and where it is stored, which
 * fields receive its ids, name and comments, and its allowed extensions and maximum size.
 */
package com.evtetec.config.action;

import java.util.Map;

public interface AttachmentInfo {

    String getUploadType();

    String getFieldName();

    String getTableName();

    String getColumnName();

    String getSaveType();

    String getAttachmentIdField();

    String getContentIdField();

    String getViewFileNameField();

    String getFileCommentsField();

    String getAllowableExtensions();

    boolean isHoldContent();

    long getAllowableMaxSize();

    Map getAllowableExtensionsMap();

    boolean isInverseExtensions();

}
