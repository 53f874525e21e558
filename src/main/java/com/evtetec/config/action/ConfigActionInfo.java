/*
 * Parsed configuration of one action: its ActionInfo, named results, attachment settings keyed by
 * field name, field validation rules, and log entries grouped by exec order.
 */
package com.evtetec.config.action;

import java.util.List;
import java.util.Map;

public interface ConfigActionInfo {

    ActionInfo getActionInfo();

    ResultInfo getResultInfo(String name);

    boolean isFileUpload();

    List getAttachmentInfos();

    Map getAttachmentInfosMap();

    AttachmentInfo getAttachmentInfoByFieldName(String fieldName);

    Map getValidationInfos();

    ValidationInfo getValidationInfo(String fieldName);

    Map getLogInfos();

    List getLogInfo(String execOrder);

    Map getResultInfos();

}
