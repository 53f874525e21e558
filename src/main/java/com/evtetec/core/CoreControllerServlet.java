/*
 * Front controller for every mapped request; GET is handled exactly like POST. The servlet path
 * before its last dot names the action, and the action's configuration is looked up by that name.
 * Parameters and unsaved upload items are obtained once per request through PageContextUtil, or
 * reused when the request is already flagged as parsed. The action processor then runs, the
 * context's request attributes are copied onto the request, and the result the action named is
 * dispatched to the ResultProcessor for its type. Configuration, parsing and action failures are
 * routed to the action's own or the global "error" result. Two empty hooks let subclasses record
 * monitor and error information.
 */
package com.evtetec.core;

import com.evtetec.config.ConfigActionInfoFactory;
import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.action.ResultInfo;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.context.PageContextUtil;
import com.evtetec.core.actionprocessor.ActionProcessor;
import com.evtetec.core.actionprocessor.ActionProcessorFactory;
import com.evtetec.core.resultprocessor.ResultProcessor;
import com.evtetec.core.resultprocessor.ResultProcessorFactory;
import com.evtetec.exception.HorizonException;
import com.evtetec.log.InitOperatorLogContext;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * <pre>
 * 由此类完成请求的接收，通过此类的功能可以完成以下工作：
 * （1）接收请求，并由请求地址得到对应的Action配置信息；
 * （2）调用对应的Action，发挥调度作用；
 * （3）依据Action返回的结果名得到结果配置信息，完成请求的再分发；
 * 因此，此类是控制器的核心
 * </pre>
 * Horizon控制Servlet
 */
public class CoreControllerServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CoreControllerServlet.class);
    // 未找到点符号时的位置
    private final int indexNum = -1;
    // 点符号
    private final String DOT = ".";
    // Action错误类型--error
    private final String ERROR_TYPE_ERROR = "ER";
    // Action错误类型--exception
    private final String ERROR_TYPE_EXCEPTION = "EX";

    /**
     * Post请求方法
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws IOException,

        ServletException {

        // 获得Context Setter对象
        ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();

        // 1、请求参数分析
        // 1)分析获得ContextPath
        String contextPath = request.getContextPath();
        // 2)由请求得到请求URL（注意：此处是相对地址）
        String servletPath = request.getServletPath();
        // The context path is stored before any branching, so even error results can read it.
        contextSetter.setContextPath(contextPath);

        // 根据应用程序的url请求来得到应用程序资源
        int position = servletPath.lastIndexOf(this.DOT);
        // The action name is the servlet path up to the last dot. For example, "/user/list.do"
        // gives position 10 and actionName "/user/list", while a path with no dot such as
        // "/user/list" falls to the invalid-URL branch.
        if (position != this.indexNum) {
            // 分离出action名称
            String actionName = servletPath.substring(0, position);

            // 得到配置信息对象
            ConfigActionInfo configActionInfo =
                ConfigActionInfoFactory.getConfigActionInfo(actionName);
            // An unknown action name is reported through the global "error" result, because no
            // action-level result configuration exists. The name is passed through
            // StringUtil.encode before it goes into the message.
            if (configActionInfo == null) {

                String msg =
                    LanguageUtil.getInfo("horizon.core.controller.ft.NotGetActionInfoObject",
                                         request);
                if (msg == null) {
                    msg = "未获得对应的Action配置信息对象：" + StringUtil.encode(actionName);
                } else {
                    msg =
                            LanguageUtil.replace(msg, "actionName", StringUtil.encode(actionName));
                }
                logger.error(msg); // 记录此信息到日志中
                // The reset runs only when PageContextUtil has not yet parsed this request. That
                // clears values left from an earlier request without wiping the context of a
                // request that is being forwarded.
                if (request.getAttribute(PageContextUtil.PARAM_PARSED_FLAG) == null) {
                    contextSetter.reset(); // 新请求：不带上一请求留在线程中的信息
                }
                contextSetter.setMessage(msg); // 将信息设置到标准错误信息中，
                // 供后面的“error”结果显示。
                recordProjectErrorInfo(ERROR_TYPE_ERROR, msg, null); // 操作日志

                // This forward uses the global error result and the raw action name; the return
                // then skips parsing and action execution.
                requestForward(request,
                               response,
                               getGlobalErrorResultInfo(),
                               contextSetter,
                               actionName);
                return;
            }

            // 从Request对象中获得上传文件列表(此处的File列表是未被保存的)
            FileItem[] fileItems;
            // 从Request对象中获得普通请求参数
            Map parameterMap;

            // 请求参数只在第一次分发时解析，之后直接从Context和request中取得
            Object oParamParsedFlag =
                request.getAttribute(PageContextUtil.PARAM_PARSED_FLAG);
            // When the request was already parsed (e.g. reached again by forward), the upload
            // array and parameters are reused rather than built again; the array is null for
            // non-multipart requests.
            if (oParamParsedFlag != null) {
                fileItems =
                        (FileItem[])request.getAttribute(PageContextUtil.UNSAVED_FILE_ITEMS);
                parameterMap = contextSetter.getParameterMap();
            } else {
                try {
                    PageContextUtil pageContextUtil =
                        new PageContextUtil(request);
                    fileItems = pageContextUtil.getUnsavedFileItems();
                    parameterMap = pageContextUtil.getParameterMap();
                } catch (HorizonException horizonEx) {
                    String msg = horizonEx.getMessage();
                    logger.error(msg); // 记录此信息到日志中
                    contextSetter.setMessage(msg); // 将信息设置到标准错误信息中，
                    // 供后面的“error”结果显示。
                    ResultInfo resultInfo =
                        configActionInfo.getResultInfo("error");
                    // 2、生成结果页面并进行响应
                    requestForward(request,
                                   response,
                                   resultInfo,
                                   contextSetter,
                                   actionName);
                    // 操作日志
                    recordProjectErrorInfo(ERROR_TYPE_EXCEPTION,
                                           msg,
                                           horizonEx);
                    return;
                } catch (Exception ex) {
                    // The exception text goes to the log only, appended directly to the message;
                    // the context message holds just the localized text.
                    String msg =
                        LanguageUtil.getInfo("horizon.core.controller.ex.ParseAndGetRequestParameters",
                                             request);
                    if (msg == null) {
                        msg = "解析获得请求参数时发生异常。";
                    }
                    logger.error(msg + ex.getMessage()); // 记录此信息到日志中
                    contextSetter.setMessage(msg); // 将信息设置到标准错误信息中，
                    // 供后面的“error”结果显示。
                    ResultInfo resultInfo =
                        configActionInfo.getResultInfo("error");
                    // 2、生成结果页面并进行响应
                    requestForward(request,
                                   response,
                                   resultInfo,
                                   contextSetter,
                                   actionName);
                    // 操作日志
                    recordProjectErrorInfo(ERROR_TYPE_EXCEPTION, msg, ex);
                    return;
                }
            }
            // 初始化操作日志上下文环境。
            InitOperatorLogContext.init(request, contextSetter);

            // 2、由请求得到的Action配置信息开始调用对应的Action
            ActionProcessor actionProcessr =
                ActionProcessorFactory.getInstance().getActionProcessor();
            // The processor receives the parsed parameters and unsaved files. Its boolean decides
            // between the named result and the action's "error" result.
            boolean isOk = actionProcessr.process(configActionInfo,
                                                  parameterMap,
                                                  fileItems);

            // 设置request属性
            PageContextUtil.setRequestAttribute(request);

            // Attributes have been copied onto the request just before this point, so both the
            // success and the failure result can read what the action put into the context.
            if (isOk) {
                // 取得结果名称，将执行结果进行展现
                String resultName = contextSetter.getResultName();
                // A successful action must have set a result name in the context. Otherwise the
                // localized text names the action class and method, and the exception leaves
                // doPost without any forward or monitor recording.
                if (resultName == null) {
                    String detailInfo =
                        LanguageUtil.getInfo("horizon.core.controller.ex.NotGetResultName",
                                             request);
                    if (detailInfo == null) {
                        detailInfo =
                                "请确认在" + configActionInfo.getActionInfo().getClazz() + "类的" +
                            configActionInfo.getActionInfo().getMethod() +
                            "方法中返回了结果名称。";
                    } else {
                        detailInfo =
                                LanguageUtil.replace(detailInfo, "className",
                                                     configActionInfo.getActionInfo().getClazz());
                        detailInfo =
                                LanguageUtil.replace(detailInfo, "methodName",
                                                     configActionInfo.getActionInfo().getMethod());
                    }
                    // Thrown directly from doPost, so none of the error-result handling below
                    // applies to it.
                    throw new HorizonException(detailInfo);
                }
                // 根据结果名称，得到对应的configResultInfo配置信息对象
                ResultInfo resultInfo =
                    configActionInfo.getResultInfo(resultName);

                // The name must match one of the action's configured results; an unknown name is
                // raised the same way as a missing name, carrying the name in the message.
                if (resultInfo == null) {
                    String msg =
                        LanguageUtil.getInfo("horizon.core.controller.ex.NotGetResultInfo",
                                             request);
                    if (msg == null) {
                        msg =
                                "未能获得结果配置信息；请确认结果名称是否正确：" + resultName;
                    } else {
                        msg = LanguageUtil.replace(msg, "resultName", resultName);
                    }
                    throw new HorizonException(msg);
                }
                // 2、生成结果页面并进行响应
                requestForward(request,
                               response,
                               resultInfo,
                               contextSetter,
                               actionName);
            } else {
                // 取出ActionResultInfo
                ResultInfo actionErrorResultInfo =
                    configActionInfo.getResultInfo("error");
                // 如果Action的ResultInfo为空，则采用全局的ResultInfo
                if (actionErrorResultInfo == null) {
                    // A failed action with no "error" result of its own falls back to the global
                    // one, logging that the fallback happened.
                    actionErrorResultInfo = getGlobalErrorResultInfo();
                    String msg =
                        "The ResultInfo of Action is null, use global errorResultInfo";
                    logger.error(msg);
                }
                // 2、生成结果页面并进行响应
                requestForward(request,
                               response,
                               actionErrorResultInfo,
                               contextSetter,
                               actionName);
            }
            // 调用子类记录工程监控信息的方法
            recordProjectMonitorInfo();
        } else {
            // Reached when the servlet path has no dot at all. The full servlet path stands in as
            // the action name in the forward, and the error hook runs before the forward.
            String msg =
                LanguageUtil.getInfo("horizon.core.controller.ft.InvalidRequestURL",
                                     request);
            if (msg == null) {
                msg = "请求地址出现错误（没有包含间隔映射扩展名的点符号）。";
            }
            logger.error(msg); // 记录此信息到日志中
            contextSetter.setMessage(msg); // 将信息设置到标准错误信息中，
            // 供后面的“error”结果显示。
            recordProjectErrorInfo(ERROR_TYPE_ERROR, msg, null); // 操作日志
            requestForward(request,
                           response,
                           getGlobalErrorResultInfo(),
                           contextSetter,
                           servletPath);
        }
    }

    /**
     * Get请求方法
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws IOException,
                                                           ServletException {
        // 直接交由doPost处理
        doPost(request, response);
    }

    /**
     * 记录操作的监控信息
     * 默认不做处理，由子类实现
     */
    protected void recordProjectMonitorInfo() {
    }

    /**
     * 记录操作过程中的错误信息
     * 默认不做处理，由子类实现
     * @param errorType String
     * @param errorInfo String
     * @param t Throwable
     */
    protected void recordProjectErrorInfo(String errorType, String errorInfo,
                                          Throwable t) {
    }

    /**
     * 得到全局的错误结果信息
     */
    private ResultInfo getGlobalErrorResultInfo() {
        // Looked up each time it is needed; a missing global "error" entry is only logged, and
        // null is returned to the caller.
        ResultInfo globalErrorResultInfo = null;
        globalErrorResultInfo =
                ConfigActionInfoFactory.getGlobalResultInfo("error");
        if (globalErrorResultInfo == null) {
            String msg = "没有获得全局错误结果配置项。名称：error";
            logger.error(msg);
        }
        return globalErrorResultInfo;
    }

    /**
     * 根据结果配置信息，交由对应的结果处理器完成响应
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param resultInfo ResultInfo
     */
    private void requestForward(HttpServletRequest request,
                                HttpServletResponse response,
                                ResultInfo resultInfo,
                                ContextSetter contextSetter, String actionName) {
        // Every checked or runtime failure during dispatch is caught in this method, so forwarding
        // problems never leave doPost. Each one sets the context message, logs the message with
        // action name, result name and path, calls the error hook with "EX" and prints the stack
        // trace.
        try {
            // 取得结果类型
            String resultType = resultInfo.getType();
            // 根据结果类型，得到对应的ResultProcessor对象
            ResultProcessor resultProcessor =
                ResultProcessorFactory.getInstance().getResultProcessor(resultType);

            // A result type with no registered processor is turned into a HorizonException, which
            // the generic catch below handles.
            if (resultProcessor == null) {
                String msg =
                    LanguageUtil.getInfo("horizon.core.controller.ex.NoComparedResultType",
                                         request);
                if (msg == null) {
                    msg =
                            "没有与指定结果类型对应的结果处理实现类。resultType: " + resultType;
                } else {
                    msg =
                            LanguageUtil.replace(msg, "resultType", resultType);
                }
                logger.error(msg);
                throw new HorizonException(msg);
            }
            // A non-null return is the processor's way of reporting a problem without throwing.
            // The text is stored as the context message and logged with the action name.
            String errorMsg =
                resultProcessor.process(resultInfo, request, response);
            if (errorMsg != null) {
                contextSetter.setMessage(errorMsg);
                logger.error(errorMsg + " actionName: " + actionName);
            }
        } catch (InstantiationException e) {
            // Each catch prefers the localized text for its exception type and falls back to a
            // fixed sentence. Only that short text goes into the context message; the longer log
            // line adds the action, result name and path.
            String msg =
                LanguageUtil.getInfo("horizon.core.controller.ex.InstantiationException",
                                     request);
            if (msg == null) {
                msg = "指定的类对象无法被实例化。";
            }
            contextSetter.setMessage(msg);
            msg = msg + "[actionName: " + actionName + " [result name: " +
                    resultInfo.getName() + " [path: " + resultInfo.getPath();
            logger.error(msg);
            recordProjectErrorInfo(ERROR_TYPE_EXCEPTION, msg, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            String msg =
                LanguageUtil.getInfo("horizon.core.controller.ex.IllegalAccessException",
                                     request);
            if (msg == null) {
                msg = "无法访问指定类、字段、方法或构造方法。";
            }
            contextSetter.setMessage(msg);
            msg = msg + "[actionName: " + actionName + " [result name: " +
                    resultInfo.getName() + " [path: " + resultInfo.getPath();
            logger.error(msg);
            recordProjectErrorInfo(ERROR_TYPE_EXCEPTION, msg, e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            String msg =
                LanguageUtil.getInfo("horizon.core.controller.ex.ClassNotFoundException",
                                     request);
            if (msg == null) {
                msg = "无法找到指定的类。";
            }
            contextSetter.setMessage(msg);
            msg = msg + "[actionName: " + actionName + " [result name: " +
                    resultInfo.getName() + " [path: " + resultInfo.getPath();
            logger.error(msg);
            recordProjectErrorInfo(ERROR_TYPE_EXCEPTION, msg, e);
            e.printStackTrace();
        } catch (Exception e) {
            // Catch-all for everything else, including the HorizonException raised above for a
            // missing result processor.
            String msg =
                LanguageUtil.getInfo("horizon.core.controller.ex.Exception",
                                     request);
            if (msg == null) {
                msg = "请求跳转失败。";
            }
            contextSetter.setMessage(msg);
            msg = msg + "[actionName: " + actionName + " [result name: " +
                    resultInfo.getName() + " [path: " + resultInfo.getPath();
            logger.error(msg);
            recordProjectErrorInfo(ERROR_TYPE_EXCEPTION, msg, e);
            e.printStackTrace();
        }
    }
}
