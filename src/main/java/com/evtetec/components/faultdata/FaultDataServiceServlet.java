/*
 * Handles HTTP requests that save, look up or delete a logged-in user's stored data for a given
 * URL, and answers each request with a small XML document. init reads parameter names and a
 * directory name from init parameters, builds the data directory under WEB-INF and hands it to
 * FaultDataServiceUtil. setFaultDataDir also creates the MD5Service that encrypt uses, so init has
 * to run before any request is served. doPost, which GET also uses, checks the action type, URL
 * and session user, then picks a saver, searcher or deleter. It runs that service against a
 * per-user file named from the encrypted user ID and passes the service's result code and data to
 * response; destroy removes the directory only when it is empty and clears the shared directory
 * again.
 */
package com.evtetec.components.faultdata;

import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 用户操作行为数据处理服务。
 *
 */
public class FaultDataServiceServlet extends HttpServlet {

    /**
     * 生成的序列化ID。
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志记录器。
     */
    private static final Logger LOGGER = Logger.getLogger(FaultDataServiceServlet.class);

    /**
     * 行为类型1：保存数据。
     */
    private static final String ACTION_TYPE_SAVE = "1";

    /**
     * 行为类型2：查询数据。
     */
    private static final String ACTION_TYPE_SEARCH = "2";

    /**
     * 行为类型3：删除数据。
     */
    private static final String ACTION_TYPE_DELETE = "3";

    /**
     * 行为类型集合。
     * <p>
     * 当前设计的行为类型为：1、2、3。
     * </p>
     */
    private static final String ACTION_TYPES = "123";

    /**
     * 响应内容类型。
     * <p>
     * 默认值为：text/xml; charset=UTF-8
     * </p>
     */
    private String contentType = "text/xml; charset=UTF-8";

    /**
     * 服务响应头。
     * <p>
     * 默认值为：<?xml version="1.0" encoding="UTF-8"?>\r
     * </p>
     */
    private String xmlDeclare = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r";

    /**
     * 处理结果内容头部。
     * <p>
     * 默认值为：<fault-data>
     * </p>
     */
    private String faultDataHeader = "<fault-data>";

    /**
     * 处理结果内容尾部。
     * <p>
     * 默认值为：</fault-data>
     * </p>
     */
    private String faultDataEnd = "</fault-data>";

    /**
     * 处理结果代码头部。
     * <p>
     * 默认值为：  <result-code>
     * </p>
     */
    private String resultCodeHeader = "  <result-code>";

    /**
     * 处理结果代码尾部。
     * <p>
     * 默认值为：</result-code>\r
     * </p>
     */
    private String resultCodeEnd = "</result-code>\r";

    /**
     * 处理结果数据头部。
     * <p>
     * 默认值为：  <data>
     * </p>
     */
    private String dataHeader = "  <data>";

    /**
     * 处理结果数据尾部。
     * <p>
     * 默认值为：</data>\r
     * </p>
     */
    private String dataEnd = "</data>\r";

    /**
     * 参数名称：行为类型。
     */
    private String paramNameActionType;

    /**
     * 参数名称：请求URL地址。
     */
    private String paramNameUrl;

    /**
     * 参数名称：用户行为数据。
     */
    private String paramNameData;

    /**
     * 错误数据保存目录对象。
     */
    private File fileDataDir;

    /**
     * 初始化参数。
     * <h3>涉及的初始化参数</h3>
     * <ul>
     * <li>Fault_Data_Dir_Name：WEB-INF下的数据保存目录名称。<br>
     * 默认值为：faultdatas。</li>
     * <li>Param_Name_Action_Type：行为类型的请求参数名称。<br>
     * 默认值为：actionType。</li>
     * <li>Param_Name_Url：URL地址的请求参数名称。<br>
     * 默认值为：url。</li>
     * <li>Param_Name_Data：用户行为数据的请求参数名称。<br>
     * 默认值为：data。</li>
     * </ul>
     */
    public void init() {
        // Each init parameter below falls back to a fixed default when it is missing or only
        // blank, and non-blank values are used trimmed, so " actionType " becomes "actionType".
        String dirName = getInitParameter("Fault_Data_Dir_Name");
        String nameActionType = getInitParameter("Param_Name_Action_Type");
        String nameUrl = getInitParameter("Param_Name_Url");
        String nameData = getInitParameter("Param_Name_Data");
        if (nameActionType != null && nameActionType.trim().length() > 0) {
            this.paramNameActionType = nameActionType.trim();
        } else {
            this.paramNameActionType = "actionType";
        }

        if (nameUrl != null && nameUrl.trim().length() > 0) {
            this.paramNameUrl = nameUrl.trim();
        } else {
            this.paramNameUrl = "url";
        }

        if (nameData != null && nameData.trim().length() > 0) {
            this.paramNameData = nameData.trim();
        } else {
            this.paramNameData = "data";
        }

        if (dirName != null && dirName.trim().length() > 0) {
            dirName = dirName.trim();
        } else {
            dirName = "faultdatas";
        }

        // getRealPath resolves WEB-INF inside the deployed application on disk, and the data
        // directory is a child of it, e.g. WEB-INF/faultdatas with the defaults; the directory is
        // not created here but on the first request that reaches the try block below.
        String webinf = this.getServletContext().getRealPath("WEB-INF");
        this.fileDataDir = new File(webinf, dirName);

        // Shares the directory with FaultDataServiceUtil, which builds its MD5Service at the same
        // time; the encrypt call in doPost depends on that.
        FaultDataServiceUtil.setFaultDataDir((fileDataDir));

    }

    /**
     * Post请求处理方法。
     *
     * @param request  请求对象
     * @param response 响应对象
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        // Every failed check before the try block logs its message, writes an ERROR response and
        // returns before any file is touched.
        String actionType = request.getParameter(this.paramNameActionType);
        if (actionType == null) {
            String msg = "未提交行为类型参数。参数名称：" + this.paramNameActionType;
            LOGGER.error(msg);
            response(response, FaultDataService.RESULT_CODE_ERROR, msg);

            return;
        }
        actionType = actionType.trim();
        // indexOf only tests whether the value occurs inside "123", so any substring passes here,
        // including "12" or an empty value; such values reach the final else branch further down
        // and are rejected there.
        if (ACTION_TYPES.indexOf(actionType) < 0) {
            String msg = "不支持的行为类型。值：" + actionType;
            LOGGER.error(msg);
            response(response, FaultDataService.RESULT_CODE_ERROR, msg);

            return;
        }

        String url = request.getParameter(this.paramNameUrl);
        if (url == null) {
            String msg = "未提交URL地址参数。参数名称：" + this.paramNameUrl;
            LOGGER.error(msg);
            response(response, FaultDataService.RESULT_CODE_ERROR, msg);

            return;
        }
        url = url.trim();
        // A URL made only of spaces is rejected here after trimming, while one that was never sent
        // fails the null check above with a different message.
        if (url.length() == 0) {
            String msg = "URL地址参数为空。参数名称：" + this.paramNameUrl;
            LOGGER.error(msg);
            response(response, FaultDataService.RESULT_CODE_ERROR, msg);

            return;
        }

        // The session's user ID decides which data file is used, so without it nothing is read or
        // written.
        String userId = SessionUtil.getUserId(request.getSession());
        if (userId == null) {
            String msg = "用户未登录或会话已过期。";
            LOGGER.error(msg);
            response(response, FaultDataService.RESULT_CODE_ERROR, msg);

            return;
        }

        // Whichever branch below runs fills these two values, and the finally block sends them
        // once, so every path through the try produces one response, including the early return
        // and any exception.
        String resultCode = null;
        String msg = null;

        try {
            // The directory is created on demand, together with any missing parents; if mkdirs
            // fails, the return still passes through finally, which sends the ERROR result set
            // here.
            if (!this.fileDataDir.exists()) {
                boolean isOk = this.fileDataDir.mkdirs();
                if (!isOk) {
                    resultCode = FaultDataService.RESULT_CODE_ERROR;
                    msg = "建立用户数据目录失败。";
                    LOGGER.error(msg + "目录：" + this.fileDataDir.getCanonicalPath());
                    return;
                }
            }

            FaultDataService faultDataService = null;
            if (ACTION_TYPE_SAVE.equals(actionType)) {
                // Saving needs the data parameter. A missing one is an error, while an all-blank
                // one is answered OK with empty data and no saver is created, so nothing is
                // written.
                String data = request.getParameter(this.paramNameData);
                if (data != null) {
                    if (data.trim().length() > 0) {
                        faultDataService = new FaultDataServiceSaver();
                        faultDataService.setData(data);
                    } else {
                        resultCode = FaultDataService.RESULT_CODE_OK;
                        msg = "";
                    }
                } else {
                    resultCode = FaultDataService.RESULT_CODE_ERROR;
                    msg = "未提交数据参数。参数名称：" + this.paramNameData;
                    LOGGER.error(msg);
                }
            } else if (ACTION_TYPE_SEARCH.equals(actionType)) {
                faultDataService = new FaultDataServiceSearcher();

            } else if (ACTION_TYPE_DELETE.equals(actionType)) {
                faultDataService = new FaultDataServiceDeleter();

            } else {
                resultCode = FaultDataService.RESULT_CODE_ERROR;
                msg = "不支持的行为类型。值：" + actionType;
                LOGGER.error(msg);

            }

            // Only a branch that created a service gets here. The per-user file is the encrypted
            // user ID plus ".xml" inside the data directory, and the service's own result code and
            // data replace the values set above.
            if (faultDataService != null) {
                String encryptUserId = FaultDataServiceUtil.encrypt(userId);
                File userFile = new File(this.fileDataDir, encryptUserId + ".xml");

                faultDataService.execute(userFile, url);
                resultCode = faultDataService.getResultCode();
                msg = faultDataService.getData();
            }

        } catch (Exception ex) {
            // Any exception from directory handling or the service becomes a generic ERROR
            // response, and the details go only to standard error and the log.
            ex.printStackTrace();
            resultCode = FaultDataService.RESULT_CODE_ERROR;
            msg = "发生未知异常。";
            LOGGER.error(msg + "异常：" + ex.getMessage());
        } finally {
            response(response, resultCode, msg);
        }
    }

    /**
     * Get请求处理方法。<br>
     * <p>内部调用doPost方法实现</p>
     *
     * @param request  请求对象
     * @param response 响应对象
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        // GET takes exactly the same path as POST, so the parameters may also come from the query
        // string.
        this.doPost(request, response);
    }

    /**
     * 销毁方法。
     */
    public void destroy() {
        // The data directory is deleted only when it exists and holds no entries. list returns
        // null when the path cannot be listed, and that case is also treated as empty.
        if (this.fileDataDir.exists()) {
            String[] files = this.fileDataDir.list();
            if (files == null || files.length == 0) {
                this.fileDataDir.delete();
            }
        }
        this.fileDataDir = null;
        // Passing null makes FaultDataServiceUtil drop its MD5Service along with the directory.
        FaultDataServiceUtil.setFaultDataDir(null);
        this.paramNameActionType = null;
        this.paramNameUrl = null;
        this.paramNameData = null;

        this.contentType = null;
        this.xmlDeclare = null;
        this.faultDataHeader = null;
        this.faultDataEnd = null;
        this.resultCodeHeader = null;
        this.resultCodeEnd = null;
        this.dataHeader = null;
        this.dataEnd = null;

    }

    /**
     * 服务响应。
     *
     * @param response   Servlet响应对象
     * @param resultCode 处理结果代码
     *                   <p>有效取值：OK、ERROR。</p>
     * @param data       结果数据
     */
    private void response(HttpServletResponse response, String resultCode, String data) {
        // Builds the reply in a fixed order: the XML declaration, the fault-data start tag, an
        // indented result-code element holding the code, an indented data element holding the data
        // passed through StringUtil.encode, and the closing tag. A carriage return follows the
        // declaration and each inner element.
        StringBuffer sb = new StringBuffer();
        sb.append(this.xmlDeclare);
        sb.append(this.faultDataHeader);
        sb.append(this.resultCodeHeader).append(resultCode).append(this.resultCodeEnd);
        sb.append(this.dataHeader).append(StringUtil.encode(data)).append(this.dataEnd);
        sb.append(this.faultDataEnd);
        String str = sb.toString();

        // reset discards any headers and buffered output set earlier on this response, so only the
        // content type below and this XML are sent; closing the writer after the flush ends the
        // response body.
        response.reset();
        response.setContentType(this.contentType);

        try {
            Writer writer = response.getWriter();
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
