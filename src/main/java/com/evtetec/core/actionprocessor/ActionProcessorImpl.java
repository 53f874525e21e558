/*
 * Runs one configured action request: it saves the pre-validation operator logs, validates the
 * request parameters and uploaded files, stores the attachments, calls the action's no-argument
 * method by reflection, and records the post-action log. process drives the whole sequence, while
 * reProcess covers only the call and its logging, without validation or uploads. Results and
 * failures travel back through the ContextSetter: the String the action returns becomes the result
 * name, and any failure text is set as the message. Temporary upload items are deleted as soon as
 * validation fails or attachment saving finishes.
 */
package com.evtetec.core.actionprocessor;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.ActionInfo;
import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.core.multipart.UploadFileSaver;
import com.evtetec.db.AttachmentUtil;
import com.evtetec.log.OperatorLogInnerFactory;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.validity.ValidationExecutor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class ActionProcessorImpl implements ActionProcessor
{
    private static Logger logger = null;
       static{
              logger = Logger.getLogger(ActionProcessorImpl.class);
       }

    /**
     * Key in the log info map for entries recorded after the action runs; process reads key "0"
     * for entries recorded before validation.
     */
    private final String OPERATOR_LOG_RECORD_TYPE_AFTER = "1"; //操作完毕后记录的操作日志
    /**
     * Result codes put on the operator log context: success when the action method returns a
     * String normally, fail on any exception.
     */
    private final String OPERATOR_RESULT_SUCCESS = "1"; //成功（操作结果） 
    private final String OPERATOR_RESULT_FAIL = "2"; //失败
    private static final int ZERO = 0;

    public ActionProcessorImpl()
    {
    }
	/**
	 * Returns false when validation or attachment saving fails, leaving the reason in the context
	 * message. Otherwise returns whether the action method ran without exception. Uploads are
	 * handled only when the action is flagged for file upload and at least one item arrived.
	 */
	public boolean process(ConfigActionInfo configActionInfo, Map unValidateParameterMap,
			FileItem[] fileItems) {
		ContextSetter contextSetter;
		contextSetter = ContextFactoryProxy.getAbstractContext(); //获得上下文实例
		ActionInfo actionInfo = configActionInfo.getActionInfo();
		boolean isValidateParameter = actionInfo.isValidate();
		boolean isFileUpload = configActionInfo.isFileUpload();
		Map mapParametersValidationInfos = configActionInfo
				.getValidationInfos();

		//记录验证前(exec-order 0)的操作日志
		Map mapLogInfos = configActionInfo.getLogInfos();
		// Pre-validation logs are saved even when validation later rejects the request. They are
		// skipped when logging is off for the action or nothing is configured under that key.
		if (actionInfo.isWriteLog() && mapLogInfos != null && mapLogInfos.get("0") != null) {
			OperatorLogInnerFactory.autoSaveOperatorLog((List) mapLogInfos.get("0"));
		}

		boolean isValidParameters = false;
		//验证请求参数
		isValidParameters = validateParameters(contextSetter,
				unValidateParameterMap, mapParametersValidationInfos,
				isValidateParameter, fileItems, configActionInfo
						.getAttachmentInfosMap(), isFileUpload);

		// The upload items are released here because the attachment step, which would otherwise
		// delete them, is never reached.
		if (!isValidParameters) {
			//释放文件，删除临时文件
			deleteFileItem(fileItems);
			return false;
		}

		if (isFileUpload && fileItems != null && fileItems.length > 0) {

			boolean isSaveAttachmentFileOk = true;
			List lstAttachmentInfos = configActionInfo.getAttachmentInfos();
			isSaveAttachmentFileOk = saveAttachmentFiles(contextSetter, fileItems,
					lstAttachmentInfos, unValidateParameterMap);
			// Items are deleted whether or not saving succeeded, before the result is checked.
			deleteFileItem(fileItems);

			if (!isSaveAttachmentFileOk) {

				return false;
			}
		}
		//正式处理
		boolean rsFlag = reProcess(configActionInfo, contextSetter);

		//记录项目监控信息
		recordProjectMonitorInfo(ContextFactory.getContext());
		return rsFlag;
	}

    /**
     * 复处理
     */
	public boolean reProcess(ConfigActionInfo configActionInfo,
			ContextSetter contextSetter) {
		
		//执行请求方法
		ActionInfo actionInfo = configActionInfo.getActionInfo();
		String operateResult = null;
		boolean rsFlag = false;
		// Any exception from the call, including Errors that invokeActionMethod wraps, marks the
		// operation failed and makes the method return false. By then invokeActionMethod has
		// already set the context message.
		try {
			invokeActionMethod(actionInfo, contextSetter); //执行请求方法
			operateResult = OPERATOR_RESULT_SUCCESS;
			rsFlag = true;
		} catch (Exception e) {
			operateResult = OPERATOR_RESULT_FAIL;
			e.printStackTrace();
		}

		//记录操作日志
		boolean isWriteLog = actionInfo.isWriteLog();
		// The post-action log is written after both success and failure and carries the result
		// code.
		if (isWriteLog) {
			Map mapLogInfos = configActionInfo.getLogInfos();
			recordOperateLog(contextSetter, mapLogInfos,
					operateResult);
		}
		

		return rsFlag;
	}

    /**
     * 验证请求参数
     * @param contextSetter
     * @param unValidateParameterMap
     * @param mapParametersValidationInfos
     * @param isValidateParameter
     * @param fileItems
     * @param attachmentInfosMap
     * @param isFileUpload
     * @return
     */
    private boolean validateParameters(ContextSetter contextSetter,
                                              Map unValidateParameterMap,
                                              Map mapParametersValidationInfos,
                                              boolean isValidateParameter,
                                              FileItem[] fileItems,
                                              Map attachmentInfosMap,
                                              boolean isFileUpload)
    {

        // The checks run in order and stop at the first failure. Request parameters are checked
        // only when the action enables validation, and uploaded files only for upload actions with
        // at least one item. When both checks are skipped, the request passes.
        if (isValidateParameter)
        {

            boolean validatRes = validateRequestParameters(contextSetter,
                unValidateParameterMap,
                mapParametersValidationInfos);

            if (! validatRes)
            {

                return false;
            }
        }

        if (isFileUpload && fileItems != null &&
            fileItems.length > 0)
        {

            //上传文件属性检验
            boolean validatFile = validateUploadFiles(contextSetter, fileItems,
                attachmentInfosMap);
            if (! validatFile)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存上载的附件文件
     * @param contextSetter
     * @param fileItems
     * @param lstAttachmentInfos
     * @param unValidateParameterMap
     * @return
     */
    protected boolean saveAttachmentFiles(ContextSetter contextSetter,
                                          FileItem[] fileItems,
                                          List lstAttachmentInfos,
                                          Map unValidateParameterMap)
    {

        try
        {
            Context context = (Context)contextSetter;
            String userId = context.getUserId();
            // The database identifier comes from the request parameter first and falls back to the
            // tenant code. If neither has a value, attachments are saved without an identifier.
            String dbIdentifier = context.getParameter("dbIdentifier");
            if(dbIdentifier == null)
            {
                dbIdentifier = context.getTenantCode();
                logger.debug("从参数中传入dbIdentifier is null, 从session中获取到dbIdentifier是：" + dbIdentifier);
            }
            UploadFileSaver fileSaver = new UploadFileSaver();

            //把上传的附件存储到容器件中
            boolean isOk = fileSaver.saveFiles(fileItems, lstAttachmentInfos,
                unValidateParameterMap, userId);
            //附件存储出现异常的情况
            if (! isOk)
            {
                // Returns false without setting any context message in this method.
                return isOk;
            }

            //把存储到容器件中附件保存到数据库
            List lstStorageAttachments = fileSaver.getStorageAttachmentList();

            // Writing to the database, removing the listed old files and putting the file maps in
            // the context all happen only when the saver produced stored attachments.
            if (lstStorageAttachments != null &&
                ! lstStorageAttachments.isEmpty())
            {
                //存储到数据库
                boolean saveResult = false;
                if (! StringUtil.hasValue(dbIdentifier))
                {
                    saveResult = AttachmentUtil.
                        saveAttachment(lstStorageAttachments);
                }
                else
                {
                    saveResult = AttachmentUtil.
                        saveAttachment(lstStorageAttachments,dbIdentifier);
                }
                // On a database failure, the method returns before deleting the listed files and
                // before setting files or attachments in the context.
                if (!saveResult)
                {
                    String msg = getLanguageInfo("horizon.core.actionprocessor.ft.FailedToSaveAttachments");
                    if (msg == null) {
                        msg = "附件保存失败。";
                    }
                    logger.error(msg);
                    contextSetter.setMessage(msg);
                    return false;
                }

                //删除待删除的文件
                String[] deleteFilePath = fileSaver.getDeleteFilePath();
                if (deleteFilePath != null)
                {
                    // Without debug logging, files are removed silently. With it, each path is
                    // reported as removed, not a plain file, or missing. In both branches only
                    // existing regular files are deleted, and a failed delete is ignored.
                    if (!logger.isDebugEnabled()) //如果不是调试模式，直接执行删除。如果是调试模式，判断各种不同的删除
                    {
                        for (int i = 0, len = deleteFilePath.length; i < len; i++)
                        {
                            File deleteFile = new File(deleteFilePath[i]);
                            if (deleteFile.exists() && deleteFile.isFile())
                            { //只能删除存在的文件
                                deleteFile.delete(); //删除文件
                            }
                        }
                    }
                    else
                    {
                        for (int i = 0, len = deleteFilePath.length; i < len; i++)
                        {
                            File deleteFile = new File(deleteFilePath[i]);
                            if (deleteFile.exists())
                            { //判断文件是否存在
                                if (deleteFile.isFile())
                                { //如果是文件
                                    logger.debug("remove file: " + (i + 1) +
                                        ". " + deleteFilePath[i]);
                                    deleteFile.delete(); //删除文件
                                }
                                else
                                {
                                    logger.debug("not a file: " +
                                        deleteFilePath[i]);
                                }
                            }
                            else
                            {
                                logger.debug("not existed file: " +
                                    deleteFilePath[i]);
                            }
                        }
                    }
                }

                //把文件和附件信息设置到上下文中
                Map mapFiles = fileSaver.getFiles();
                Map mapStorageAttachments = fileSaver.getStorageAttachments();
                contextSetter.setFiles(mapFiles);
                contextSetter.setAttachments(mapStorageAttachments);
            }
            else
            { //没有上传新文件
                // When nothing was stored, files and attachments are both set to the same empty
                // map instance.
                Map m = new HashMap(ZERO);
                contextSetter.setFiles(m);
                contextSetter.setAttachments(m);
            }

            return true;
        }
        catch (Exception ex)
        {
            // Any exception while saving is turned into a context message and a false result
            // instead of propagating.
            ex.printStackTrace();
            String msg = getLanguageInfo("horizon.core.actionprocessor.ex.Exception4SaveAttachment");
            if (msg == null) {
                msg = "保存附件文件时发生异常。";
            }

            contextSetter.setMessage(msg);
            return false;
        }
    }

    /**
     * 记录项目监控信息，供子类扩展
     */
    protected void recordProjectMonitorInfo(Context context)
    {
    }

    /**
     * 记录操作日志
     * @param contextSetter
     * @param mapLogInfos
     * @param operateResult
     */
    private void recordOperateLog(ContextSetter contextSetter,
                                  Map mapLogInfos,
                                  String operateResult)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("recordOperateLog");
        }
        // Each early return leaves a message in the context without changing the action's result.
        // The cases are: no log rules defined, no log configuration, or nothing configured under
        // the after-action key.
        if (! OperatorLogInnerFactory.isDefineLog()) //当没有定义日志规则时
        {
            String msg = getLanguageInfo("horizon.core.actionprocessor.ft.NotSetLogRole");
            if (msg == null) {
                msg = "未设置日志规则。";
            }
            contextSetter.setMessage(msg);
            return;
        }

        //取得操作日志的相关配置信息
        if (mapLogInfos == null || mapLogInfos.isEmpty())
        {
            String msg = getLanguageInfo("horizon.core.actionprocessor.ft.NotGetOperationLogConfigInfo");
            if (msg == null) {
                msg = "未获得操作日志的配置信息。";
            }
            contextSetter.setMessage(msg);
            return;
        }

        OperatorLogContext operLogContext = contextSetter.getOperatorLogContext();
        // The result code is set before the after-action entries are saved, so those entries can
        // read it from the operator log context.
        operLogContext.setOperResult(operateResult);

        //记录操作后的操作日志
        List lstLogInfo = (List) mapLogInfos.get(OPERATOR_LOG_RECORD_TYPE_AFTER);

        if (lstLogInfo == null || lstLogInfo.isEmpty())
        {
            String msg = getLanguageInfo("horizon.core.actionprocessor.ft.NotGetOperationLogTypeConfigInfo");
            if (msg == null) {
                msg = "未获得操作日志类型的配置信息。";
            }
            contextSetter.setMessage(msg);
            return;
        }

        //取得操作日志配置信息，保存操作日志
        OperatorLogInnerFactory.autoSaveOperatorLog(lstLogInfo);
    }

    /**
     * 验证请求参数
     * @param contextSetter
     * @param mapParameters
     * @param mapValidationInfos
     * @return
     */
    protected boolean validateRequestParameters(ContextSetter contextSetter,
                                                Map mapParameters,
                                                Map mapValidationInfos)
    {

        // No parameters or no validation rules both count as a pass.
        if (mapParameters == null || mapParameters.isEmpty())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("未获得需要验证的参数信息。");
            }
            return true;
        }

        if (mapValidationInfos == null || mapValidationInfos.isEmpty())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("未获得验证信息。");
            }
            return true;
        }

        String errorMsg = null;
        try
        {
            // A null return means the parameters are valid, and any other value is the error
            // description. An exception thrown here is treated as a failure, and its message is
            // used as the error.
            errorMsg = ValidationExecutor.validate(mapValidationInfos,
                                                   mapParameters);
        }
        catch (Exception ex)
        {
            errorMsg = ex.getMessage();
            ex.printStackTrace();
        }

        // A localized template has its errorMsg placeholder filled in. Without a template, the
        // built-in text is used, with the error placed after a carriage return.
        if (errorMsg != null)
        {
            String msg = getLanguageInfo("horizon.core.actionprocessor.ft.FailedToValidateData");
            if (msg == null) {
                msg = "数据验证失败：\r" + errorMsg;
            } else {
                msg = LanguageUtil.replace(msg, "errorMsg", errorMsg);
            }
            contextSetter.setMessage(msg);
            return false;
        }
        return true;
    }

    /***
     * 上传文件验证
     * @param contextSetter
     * @param fileItems 上传文件集合
     * @param attachmentInfosMap
     * @return true(成功)   false(失败)
     */
    protected boolean validateUploadFiles(ContextSetter contextSetter,
                                          FileItem[] fileItems,
                                          Map attachmentInfosMap)
    {
        //得到配置文件中的文件上传信息
        ConfigurationInfo confiInfo = ConfigurationInfoFactory.
            getConfigurationInfo();
        UploadFileInfo uploadFileInfo = confiInfo.getUploadFileInfo();

        //文件验证
        String rsValidate = ValidationExecutor.validate(uploadFileInfo,
            fileItems,
            attachmentInfosMap);

        if (rsValidate != null)
        {
            contextSetter.setMessage(rsValidate);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private void deleteFileItem(FileItem[] fileItems)
    {
        // Null or empty arrays are ignored. Each item's delete releases its temporary storage.
        if (fileItems == null || fileItems.length == 0)
        {
            return;
        }
        //释放文件，删除临时文件
        int len = fileItems.length;
        for (int i = 0; i < len; i++)
        {
            FileItem fileItem = fileItems[i];
            fileItem.delete();
        }
    }

    private void invokeActionMethod(ActionInfo actionInfo,
    		ContextSetter contextSetter) throws Exception {
    	String actionMethod = actionInfo.getMethod();
    	String actionClass = actionInfo.getClazz();

    	Object obj = null;
    	try {
    		// Singleton actions come from the factory's cache, so the same object and its fields
    		// serve every request until the factory cache is reset.
    		Object actionObject = ActionObjectFactory.getActionObject(actionClass, actionInfo.isSingleton());
    		Class newClass = actionObject.getClass();
            // getMethod finds only public methods with no parameters, including inherited ones, so
            // an action method that takes arguments is reported as missing.
            Method m = newClass.getMethod(actionMethod);

            if (m == null)
            {
                logger.error("");
            }

    		obj = m.invoke(actionObject);
    	} catch (NoSuchMethodException ex) {
    		// Localized templates take className, methodName and msg placeholders. The built-in
    		// text also notes that the method must take no arguments.
    		String msg = getLanguageInfo("horizon.core.actionprocessor.ex.NoSuchMethodException");
    		if (msg == null) {
    			msg = "调用" + actionClass + "类的" + actionMethod + "()方法时发生异常：不存在该方法；注意，要求此方法无参数。消息内容：" + ex.getMessage();
    		} else {
    			msg = LanguageUtil.replace(msg, "className", actionClass);
    			msg = LanguageUtil.replace(msg, "methodName", actionMethod);
    			msg = LanguageUtil.replace(msg, "msg", ex.getMessage());
    		}

    		contextSetter.setMessage(msg);
    		logger.error(msg);
    		throw ex;
    	} catch (Exception ex) {
    		// Exceptions thrown by the action itself arrive wrapped in InvocationTargetException,
    		// so the message comes from the cause. Failures in looking up the object are used as
    		// they are.
    		Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
    		String msg = getLanguageInfo("horizon.core.actionprocessor.ex.Exception4InvokeActionMethod");
    		if (msg == null) {
    			msg = "调用" + actionClass + "类的" + actionMethod + "()方法时发生异常。消息内容：" + cause.getMessage();
    		} else {
    			msg = LanguageUtil.replace(msg, "className", actionClass);
    			msg = LanguageUtil.replace(msg, "methodName", actionMethod);
    			msg = LanguageUtil.replace(msg, "msg", cause.getMessage());
    		}

    		contextSetter.setMessage(msg);
    		logger.error(msg);
    		throw ex;
    	} catch (Error er) {
    		er.printStackTrace();
    		String msg = getLanguageInfo("horizon.core.actionprocessor.ex.Error4InvokeActionMethod");
    		if (msg == null) {
    			msg = "调用" + actionClass + "类的" + actionMethod + "()方法时发生错误。消息内容：" + er.getMessage();
    		} else {
    			msg = LanguageUtil.replace(msg, "className", actionClass);
    			msg = LanguageUtil.replace(msg, "methodName", actionMethod);
    			msg = LanguageUtil.replace(msg, "msg", er.getMessage());
    		}

    		contextSetter.setMessage(msg);

    		logger.error(msg);
    		// Errors are wrapped in a checked Exception so that the catch in reProcess also marks
    		// them as a failed operation.
    		throw new Exception(er);
    	}

    	// A String return value becomes the result name. A null or a value of any other type sets
    	// a message and throws, which reProcess counts as a failure even though the action method
    	// has already run.
    	if (obj != null) {
    		if (obj instanceof String) {
    			contextSetter.setResultName((String) obj);

    		} else {
    			String msg = getLanguageInfo("horizon.core.actionprocessor.ft.InvalidReturnValueType4ActionMethod");
    			if (msg == null) {
    				msg = "非法的Action返回值类型（" + obj.getClass().getName() + "），必须返回String类型。";
    			} else {
    				msg = LanguageUtil.replace(msg, "className", obj.getClass().getName());
    			}
    			contextSetter.setMessage(msg);
    			// The thrown message adds the class, the method and the actual return type, in
    			// English, to the localized text.
    			StringBuffer sbMsg = new StringBuffer(msg);
    			sbMsg.append("[Class: " + actionClass + "][Method: " + actionMethod
    					+ "()] Invalid return type [" + obj.getClass().getName()
    					+ "], it must return a String type.");
    			throw new Exception(sbMsg.toString());
    		}
    	} else {
    		String msg = getLanguageInfo("horizon.core.actionprocessor.ft.InvalidReturnValueType");
    		if (msg == null) {
    			msg = "非法的Action返回值类型[null]，必须返回String类型。";
    		}
    		contextSetter.setMessage(msg);
    		StringBuffer sbMsg = new StringBuffer(msg);
    		sbMsg.append("[Class: " + actionClass + "][Method: " + actionMethod
    				+ "()] Invalid return type [null], it must return a String type.");
    		throw new Exception(sbMsg.toString());
    	}
    }

    /**
     * 取得多语言信息
     * @param name
     * @return
     */
    private String getLanguageInfo(String name)
    {
        // Messages are looked up for the current context. When the lookup returns null, callers
        // fall back to their built-in text.
        Context context = ContextFactory.getContext();
        return LanguageUtil.getInfo(name, context);
    }

   
}
