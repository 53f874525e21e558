package com.evtetec.config.action.impl;

import com.evtetec.config.action.ActionInfo;
import com.evtetec.config.action.AttachmentInfo;
import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.action.ConfigActions;
import com.evtetec.config.action.ResultInfo;
import com.evtetec.config.action.ValidationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of <code>ConfigActionInfo</code>.
 */
public class ConfigActionInfoImpl implements ConfigActionInfo {

    private static Map EMPTY_MAP = new HashMap(0);
    private static List EMPTY_LIST = new ArrayList(0);

    /**
     * The <code>Map</code> that contains a map Validation infos for this action.
     */
    private Map mapValidations;

    /**
     * The <code>Map</code> that contains a map Result infos for this action.
     */
    private Map mapResults;

    /**
     * The <code>Map</code> that contains a map Log infos for this action.
     */
    private Map mapLogs;

    /**
     * The <code>ActionInfo</code> of this action.
     */
    private ActionInfo actionInfo;

    /**
     * The value of fileUpload
     */
    private boolean isFileUpload;

    /**
     * The <code>List</code> that contains attachments information.
     */
    private List attachmentInfos;

    /**
     * The <code>Map</code> that contains attachments information map.
     */
    private Map attachmentInfosMap;

    /**
     * Initialize validations from a collection.
     * @param lstValidationInfos Validations in a <code>Collection</code>.
     */
    public void initValidationsInfo(List lstValidationInfos) {
        // The list must not be null. Calling this again clears the earlier entries.
        if (mapValidations == null)
            mapValidations = new HashMap(lstValidationInfos.size());
        else
            mapValidations.clear();

        Iterator it = lstValidationInfos.iterator();
        while (it.hasNext()) {
            ValidationInfo validationInfo = (ValidationInfo) it.next();
            // Keyed by field name. Of two validations for the same field, the later one wins.
            mapValidations.put(validationInfo.getFieldName(), validationInfo);
        }
    }

    /**
     * Initialize results from a collection.
     * @param lstResultInfos <code>Collection</code> of Results.
     */
    public void initResultsInfo(List lstResultInfos) {
        if (mapResults == null)
            mapResults = new HashMap(lstResultInfos.size());
        else
            mapResults.clear();

        Iterator it = lstResultInfos.iterator();
        while (it.hasNext()) {
            ResultInfo resultInfo = (ResultInfo) it.next();
            // Of two results with the same name, the later one wins.
            mapResults.put(resultInfo.getName(), resultInfo);
        }
    }

    /**
     * Initialize logs from a collection.
     *
     * @param lstLogInfos Logs in a <code>Collection</code>.
     */
    public void initLogsInfo(List lstLogInfos) {
        if (mapLogs == null)
            mapLogs = new HashMap(lstLogInfos.size());
        else
            mapLogs.clear();

        Iterator it = lstLogInfos.iterator();
        // Builds a map from exec order to the list of log entries. Entries that share an order
        // keep their configuration order.
        while (it.hasNext()) {
            //List<ActionLogInfo>
            List lstLog = new ArrayList();
            ActionLogInfoImpl logInfo = (ActionLogInfoImpl) it.next();
            // The order must not be null. "2" means both before and after validation, so it
            // becomes one entry under "0" and one under "1". For example, entries with orders "0",
            // "2" give "0" -> [first, split], "1" -> [split].
            if (logInfo.getExecOrder().equals("2")) {
                // 将1个ActionLogInfoImpl分成2个
                // 第一个ActionLogInfoImpl
                ActionLogInfoImpl aii = new ActionLogInfoImpl( );
                aii.setWriteLog(logInfo.isWriteLog());
                aii.setLogExtend(logInfo.getLogExtend());
                aii.setExecOrder("0");
                // 放在"验证前"
                lstLog.add(aii);
                // The "0" half is stored here because the common code below only handles the
                // list's own order, which for this pass is "1".
                if (mapLogs.get(aii.getExecOrder()) != null) // 同一执行顺序已有的日志配置在前
                    lstLog.addAll(0, (List) mapLogs.get(aii.getExecOrder()));
                mapLogs.put(aii.getExecOrder(), lstLog);
                lstLog = new ArrayList();

                // 第二个ActionLogInfoImpl
                ActionLogInfoImpl aii2 = new ActionLogInfoImpl( );
                aii2.setWriteLog(logInfo.isWriteLog());
                aii2.setLogExtend(logInfo.getLogExtend());
                aii2.setExecOrder("1");
                // 放在"验证后"
                lstLog.add(aii2);
            } else {
                lstLog.add(logInfo);
            }

            // The first element decides the key. Every element in lstLog at this point has the
            // same order.
            String execOrder = ((ActionLogInfoImpl) lstLog.get(0)).getExecOrder();
            // Entries already stored are put in front, so entries added later go at the end.
            if (mapLogs.get(execOrder) != null) // 同一执行顺序已有的日志配置在前
                lstLog.addAll(0, (List) mapLogs.get(execOrder));
            mapLogs.put(execOrder, lstLog);
        }
    }

    /**
     * Get all validations.
     * @return all validations in a <code>Map</code>.
     */
    public Map getValidationInfos() {
        return mapValidations;
    }

    /**
     * Get all logs.
     * @return all logs in a <code>Map</code>.
     */
    public Map getLogInfos() {
        return mapLogs;
    }

    /**
     * Get all results.
     * @return all results in a <code>Map</code>.
     */
    public Map getResultInfos(){
        return mapResults;
    }

    /**
     * Get a validation for a field name.
     *
     * @param fieldName the name of the field to lookup
     * @return the ValidationInfo for the field name, null if not found
     */
    public ValidationInfo getValidationInfo(String fieldName) {
        // Calling this before initValidationsInfo fails with a NullPointerException, because the
        // map is still null.
        return (ValidationInfoImpl) mapValidations.get(fieldName);
    }

    /**
     * Get a result for a name.
     *
     * @param name the name of the field to lookup
     * @return the ResultInfo for the name
     */
    public ResultInfo getResultInfo(String name) {
        // An action's own result takes precedence over a global result of the same name. A name
        // found in neither gives null.
        ResultInfoImpl rii = mapResults == null ? null : (ResultInfoImpl) mapResults.get(name);
        if (rii == null) {
            // check the global result
            ConfigActions ca = ConfigActionsImpl.getInstance();
            Map mapGlobalResults = ca.getGlobalResults();
            return (ResultInfoImpl) mapGlobalResults.get(name);
        }

        return rii;
    }

    /**
     * Get all logs with same name.
     *
     * @param execOrder the order of the field to lookup
     * @return the ActionLogInfo for the execOrder
     */
    public List getLogInfo(String execOrder) {
        // Calling this before initLogsInfo fails with a NullPointerException. An order with no
        // entries gives null, not an empty list.
        return (List) mapLogs.get(execOrder);
    }

    /**
     * Gets the action definition information for the client's current action.
     * @return the configuration of the current action
     */
    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * Sets the action configuration information for the client's current action.
     * @param actionInfo the configuration information for the current action
     */
    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    /**
     * Configures the Action to perform fileUpload
     * @param isFileUpload
     */
    public void setFileUpload(boolean isFileUpload) {
        this.isFileUpload = isFileUpload;
    }

    /**
     * Returns true if the Action should perform fileUpload
     * @return true if the Action should perform fileUpload
     */
    public boolean isFileUpload() {
        return isFileUpload;
    }

    /**
     * Get the attachments information.
     * @return the list of attachments information
     */
    public List getAttachmentInfos() {
        return attachmentInfos;
    }

    /**
     * Set value of attachmentInfos.
     * @param attachmentInfos value to assign to attachmentInfos
     */
    public void setAttachmentInfos(List attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
        //create map
        if (attachmentInfos == null || attachmentInfos.isEmpty()) {
            attachmentInfosMap = EMPTY_MAP;
            this.attachmentInfos = EMPTY_LIST;
            return;
        }

        // LinkedHashMap keeps the list order. The list keeps duplicates, but the map holds only
        // the last entry for each field name.
        attachmentInfosMap = new LinkedHashMap(attachmentInfos.size());
        int size = attachmentInfos.size();
        for(int i = 0; i < size; i++){
            AttachmentInfo attachmentInfo = (AttachmentInfo) attachmentInfos.get(i);
            String fieldName = attachmentInfo.getFieldName();
            attachmentInfosMap.put(fieldName,attachmentInfo);
        }
    }

    /**
     * Get attachmentInfosMap.
     * @return attachmentInfosMap map of attachmentInfosMap
     */
    public Map getAttachmentInfosMap() {
        return attachmentInfosMap;
    }

    /**
     * Get the attachment information for a field name.
     * @param fieldName the name of the field to lookup
     * @return the AttachmentInfo for the field name, null if not found
     */
    public AttachmentInfo getAttachmentInfoByFieldName(String fieldName) {
        // Also covers a call made before setAttachmentInfos.
        if(attachmentInfosMap == null || attachmentInfosMap.isEmpty()){
            return null;
        }
        return (AttachmentInfo)attachmentInfosMap.get(fieldName);
    }

}
