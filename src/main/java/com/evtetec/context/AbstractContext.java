/*
 * Holds request and response state that framework code fills through the ContextSetter methods and
 * business code reads through Context: form parameters as String arrays per name, request and
 * session attributes, uploaded files and attachments, response headers, a message buffer, and one
 * response body tagged by a type code. Paging links through request attributes: getPages stores a
 * Pages object under a key and getStartRecordNum reads it back by that key, so it must run
 * afterwards. Session methods need the map from setSessionAttributesMap, which reset leaves
 * untouched, along with the project URL, servlet path, IP, language and context path.
 */
package com.evtetec.context;

import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.module.Pages;
import com.evtetec.module.SessionValueItem;
import com.evtetec.module.StorageAttachment;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 上下文接口抽象类
 */
abstract class AbstractContext implements Context, ContextSetter {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AbstractContext.class);

    // ------ 功能相关参数 ------
    /** 请求/封装表单请求参数: name={name1=[value1], name2=[value21, value22]} */
    private Map parameterMap; // Map<key=String, value=Object>

    /** 请求域属性 */
    private Map mapRequestAttributes; // Map<key=String, value=Object>

    /** 会话域属性 */
    private Map mapSessionAttributes; // Map<key=String, value=Object>

    /** 封装上传请求参数: Map<FieldName: String, Files: File[]> */
    private Map mapFiles; // Map<key=String, value=File[]>

    /** 封装上传请求参数: Map<FieldName: String, StorageAttachment: StorageAttachment[]> */
    private Map mapStorageAttachments; // Map<key=String, value=StorageAttachment[]>

    /** 系统信息 */
    private StringBuffer sbMessage;

    /** 响应报文头信息 */
    private Map headerMap;

    /** 响应头: Content-Type值 */
    private String contentType;

    // ------- “出口”相关信息 -------
    /** 响应方式 */
    private int responseContentType;

    /** String类型的响应内容值 */
    private String responseContentString;

    /** byte[]类型的响应内容值 */
    private byte[] responseContentBytes;

    /** InputStream类型的响应内容值 */
    private InputStream responseContentInputStream;

    /** File类型的响应内容值 */
    private File responseContentFile;

    /** File类型的响应值: 是否删除标识 <code>true</code>: 删除; <code>false</code>: 不删除 */
    private boolean isDeleteResponseContentFile;

    /** 结果mapping名称 */
    private String resultName;

    /** 操作日志 */
    private OperatorLogContext operatorLogContext;

    /** 项目路径 */
    private String projectPath;

    /** 项目URL */
    private String projectURL;

    /** servlet距离根目录的完整路径 */
    private String servletPath;

    /** IP地址 */
    private String ip;

    /** 语言 */
    private String language;

    /** 项目WebContext */
    private String contextPath;

    /**
     * Calling reset here allocates every collection that later methods use without null checks,
     * such as the header, request attribute and parameter maps.
     */
    public AbstractContext() {
        reset();
    }

    /**
     * 复位上下文，初始状态
     */
    public void reset() {
        // Existing maps are cleared in place rather than replaced, so references handed out by
        // getHeaderMap or getRequestAttributesMap stay valid across resets; because setFiles and
        // setAttachments store the caller's map, clearing mapFiles and mapStorageAttachments here
        // empties those caller-owned maps.
        if (parameterMap != null) {
            parameterMap.clear();
        } else {
            parameterMap = new HashMap(0);
        }
        if (mapFiles != null) {
            mapFiles.clear();
        } else {
            mapFiles = new HashMap(0);
        }
        if (mapStorageAttachments != null) {
            mapStorageAttachments.clear();
        } else {
            mapStorageAttachments = new HashMap(0);
        }
        if (mapRequestAttributes != null) {
            mapRequestAttributes.clear();
        } else {
            mapRequestAttributes = new HashMap(5);
        }

        resultName = null;
        contentType = null;

        // -- 对象“初始化”
        responseContentString = null;
        responseContentBytes = null;
        responseContentInputStream = null;
        responseContentFile = null;
        isDeleteResponseContentFile = false;
        // -1 matches none of the four RESPONSE_CONTENT_TYPE codes (0 to 3), marking that no
        // response body has been set yet.
        responseContentType = -1;

        if (headerMap != null) {
            headerMap.clear();
        } else {
            headerMap = new HashMap(5);
        }

        operatorLogContext = null;
        projectPath = null;

        // The message buffer is emptied rather than replaced, so text appended by setMessage
        // before a reset does not carry into the next use.
        if (sbMessage == null) {
            sbMessage = new StringBuffer();
        } else {
            sbMessage.delete(0, sbMessage.length());
        }
    }

    /**
     * 添加响应头信息
     *
     * @param key
     *            String 键
     * @param value
     *            String 值
     */
    public void addHeader(String key, String value) {
        // A repeated key overwrites the earlier value, so each header name carries a single value.
        headerMap.put(key, value);
    }

    /**
     * 删除头信息
     *
     * @param key
     *            String 键
     */
    public void removeHeader(String key) {
        headerMap.remove(key);
    }

    /**
     * 根据键获得报文头属性值
     *
     * @param key
     *            String 键
     * @return String 值
     */
    public String getHeader(String key) {
        return ((String) headerMap.get(key));
    }

    /**
     * 取得响应报文头封装
     *
     * @return Map 响应报文头封装
     */
    public Map getHeaderMap() {
        return headerMap;
    }

    public String getMessage() {
        // Returns every setMessage text since the last reset joined with no separator; for example
        // setMessage("Saved") then setMessage(" 2 rows") gives "Saved 2 rows".
        return sbMessage.toString();
    }

    /**
     * 获得记录开始位置
     *
     * @return 记录开位置
     */
    public int getStartRecordNum() {
        return getStartRecordNum(Pages.HZ_PAGE_OBJECT);
    }

    /**
     * <p>
     * 获得记录开始位置
     * </p>
     *
     * @param pagesAttributeKey
     *            String 取得Pages对象的属性域中的主键
     * @return 记录开位置
     */
    public int getStartRecordNum(String pagesAttributeKey) {
        // A null or blank key falls back to the same default key the private getPages uses, so a
        // caller without a custom key finds the Pages object stored by getPages(int) or
        // getPages(int, int).
        if (!hasValue(pagesAttributeKey)) {
            pagesAttributeKey = Pages.HZ_PAGE_OBJECT;
        }

        Pages pages = (Pages) getRequestAttribute(pagesAttributeKey);
        // No Pages object means getPages was not called with this key earlier; the start position
        // then defaults to 0 after logging.
        if (pages == null) {
            logger.error("未获得Pages对象：请确定在调用getOrderNum(String)和getPages(int, String)方法时，"
                    + "用于获得Pages对象的主键是否一致：" + pagesAttributeKey);
            return 0;
        }
        return pages.getPageOrderNo();
    }

    /**
     * Whitespace-only strings count as empty: "  " gives false, " a " gives true.
     */
    protected boolean hasValue(String value) {
        return (value != null) && (value.trim().length() > 0);
    }

    /**
     * 根据总记录获得分页对象
     *
     * @param totalRecordNumber
     *            int 总记录
     * @return Pages 分页对象
     */
    public Pages getPages(int totalRecordNumber) {
        // Without an explicit size, 10 is handed to the Pages constructor as the page size.
        int iPageSize = 10;
        return getPages(totalRecordNumber, iPageSize);
    }

    /**
     * 根据总记录, 每页记录数取得分页对象
     *
     * @param totalRecordNumber
     *            int 总记录
     * @param iPageSize
     *            int 每页记录数
     * @return Pages 分页对象
     */
    public Pages getPages(int totalRecordNumber, int iPageSize) {
        return getPages(totalRecordNumber, iPageSize, Pages.HZ_PAGE_OBJECT);
    }

    /**
     * 取得分页对象
     *
     * @return
     */
    public Pages getPages() {
        // --参数判断及赋当前页号
        String strPageNo = getParameter(Pages.HZ_PAGE_NO);
        String strPageSize = getParameter(Pages.HZ_PAGE_SIZE);

        // The no-argument Pages is kept unless both the page number and page size parameters are
        // present and non-blank; a request carrying only a page number gets the default object.
        Pages pages = new Pages();
        // 防止传输过来的是default的空字符串
        if ((strPageNo != null) && (strPageNo.trim().length() > 0) && (strPageSize != null)
                && (strPageSize.trim().length() > 0)) {
            // 0 is passed as the page size and no total record count is set, unlike in the private
            // getPages overload.
            pages = new Pages(strPageNo, strPageSize, 0); // 非数字时使用默认值
        }
        // Always stored under the default key, which getStartRecordNum() reads.
        setRequestAttribute(Pages.HZ_PAGE_OBJECT, pages);
        return pages;
    }

    /**
     * 取得分页对象
     *
     * @param pagesAttributeKey
     *            String 存放Pages对象的属性域中的主键
     * @return
     */
    private Pages getPages(int totalRecordNumber, int iPageSize, String pagesAttributeKey) {
        // --参数判断及赋当前页号
        String strPageNo = getParameter(Pages.HZ_PAGE_NO);
        String strPageSize = getParameter(Pages.HZ_PAGE_SIZE);

        // Unlike getPages(), the page number and size strings go to Pages even when null or blank,
        // together with the caller's page size.
        Pages pages = new Pages(strPageNo, strPageSize, iPageSize);
        // A negative total is logged and stored as 0; for example -5 becomes 0, while 0 and
        // positive counts pass through unchanged.
        if (totalRecordNumber >= 0) {
            pages.setTotalRecordNumber(totalRecordNumber);
        } else {
            pages.setTotalRecordNumber(0);
            logger.error("totalRecordNumber: the parameter is invalid: less than 0.");
        }

        if (!hasValue(pagesAttributeKey)) {
            pagesAttributeKey = Pages.HZ_PAGE_OBJECT;
        }
        // Storing the object in the request attributes is what lets getStartRecordNum find it
        // later under the same key.
        setRequestAttribute(pagesAttributeKey, pages);
        return pages;
    }

    public String getParameter(String parameterKey) {
        String[] values = getParameterValues(parameterKey);
        // Only the first submitted value is returned; for a multi-value field such as a
        // multi-select sending ["a", "b"], this gives "a", while getParameterValues gives both.
        if (values != null)
            return values[0];
        else
            return null;
    }

    public String[] getParameterValues(String parameterKey) {
        if (parameterKey == null) {
            return null;
        }
        // Reads through the unmodifiable view; values are expected to be String arrays as
        // setParameterMap's contract describes, since the cast below fails with ClassCastException
        // for any other type.
        Map mapParameters = getParameterMap();
        Object objArray = mapParameters.get(parameterKey);
        if (objArray == null) {
            return null;
        }

        return (String[]) objArray;
    }

    public void setRequestAttribute(String attrKey, Object object) {
        mapRequestAttributes.put(attrKey, object);
    }

    public Object getRequestAttribute(String attrKey) {
        return mapRequestAttributes.get(attrKey);
    }

    public void removeRequestAttribute(String key) {
        mapRequestAttributes.remove(key);
    }

    public Map getRequestAttributesMap() {
        return mapRequestAttributes;
    }

    /**
     * Keeps the given map itself, so setSessionAttribute and removeSessionAttribute write straight
     * into it; it must be set before those two methods are used.
     */
    public void setSessionAttributesMap(Map mapSessionAttributes) {
        this.mapSessionAttributes = mapSessionAttributes;
    }

    public Object getSessionAttribute(String attrKey) {
        if (attrKey == null) {
            logger.warn("Ignored invoke: the parameter(session attribute name) 'attrKey' is null.");
            return null;
        }

        if (mapSessionAttributes == null) {
            logger.warn("The 'mapSessionAttributes' is null.");
            return null;
        }

        Object objs = mapSessionAttributes.get(attrKey);
        // Only values wrapped as SessionValueItem, the way setSessionAttribute stores them, are
        // unwrapped; any other object placed in the session map by other code reads as null.
        if ((objs != null) && (objs instanceof SessionValueItem)) {
            SessionValueItem svi = (SessionValueItem) objs;
            return svi.getValue();
        } else {
            return null;
        }
    }

    public void setSessionAttribute(String attrKey, Object object) {
        // A null key or null value is ignored with a warning, so null cannot be used to clear an
        // attribute; removeSessionAttribute does that.
        if (attrKey == null) {
            logger.warn("Ignored invoke: the parameter(session attribute name) 'attrKey' is null.");
            return;
        }
        if (object == null) {
            logger.warn("Ignored invoke: the parameter(session  attribute value) 'object' is null.");
            return;
        }

        // Non-serializable values are still stored; this check only writes an info log.
        if (!(object instanceof Serializable)) {
            if (logger.isInfoEnabled()) {
                logger.info("[注意] 设置的会话属性值对象不支持序列化[未实现java.io.Serializable空接口]，"
                        + "可能会引起未知问题。key: " + attrKey);
            }
        }

        // The existing value is looked up only to choose between the replace and set debug
        // messages.
        Object oldValue = getSessionAttribute(attrKey);
        if (oldValue != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("替换原有会话属性值。key: " + attrKey);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("设置会话属性值。key: " + attrKey);
            }
        }

        // Each write wraps the value with the current time in milliseconds, replacing any earlier
        // item under the same key.
        long timeMillis = System.currentTimeMillis();
        SessionValueItem svi = new SessionValueItem(object, timeMillis);
        mapSessionAttributes.put(attrKey, svi);
    }

    public void removeSessionAttribute(String attrKey) {
        if (attrKey == null) {
            logger.warn("Ignored invoke: the parameter(session attribute name) 'attrKey' is null.");
            return;
        }
        mapSessionAttributes.remove(attrKey);
    }

    public String getUserId() {
        return (String) getSessionAttribute(AppConstant.HZ_SESSION_USER_ID);
    }

    public String getUserName() {
        return (String) getSessionAttribute(AppConstant.HZ_SESSION_USER_NAME);
    }

    public String getLoginName() {
        return (String) getSessionAttribute(AppConstant.HZ_SESSION_LOGIN_NAME);
    }

    public String getDeptId() {
        return (String) getSessionAttribute(AppConstant.HZ_SESSION_DEPT_ID);
    }

    /**
     * 获取租户code
     *
     * @return
     */
    public String getTenantCode() {
        // Unlike the other user getters, the tenant code is read under the literal key "appcode"
        // rather than an AppConstant key.
        return ((String) getSessionAttribute("appcode"));
    }

    public String getDeptName() {
        return (String) getSessionAttribute(AppConstant.HZ_SESSION_DEPT_NAME);
    }

    public boolean isDeptStatus() {
        boolean isDeptStatus = Boolean.FALSE;
        // The stored status is trimmed and upper-cased before comparison, so values differing only
        // in case or surrounding spaces still match; a missing value yields false.
        String isUserDeptStatus = (String) getSessionAttribute(AppConstant.HZ_SESSION_USER_DEPT_STATUS);
        if (isUserDeptStatus != null) {
            isUserDeptStatus = isUserDeptStatus.trim();
            isDeptStatus = AppConstant.HZ_SESSION_WORK_STATUS_DEPT.equals(isUserDeptStatus.toUpperCase());
        }
        return isDeptStatus;
    }

    public void setMessage(String msg) {
        // Appends without a separator; a null message is appended as the text "null" by
        // StringBuffer.
        sbMessage.append(msg);
    }

    // ------ 出口数据
    public void setResponseContent(String responseContentString) {
        // Each response setter records its form in responseContentType without clearing the other
        // forms' fields, so consumers must pick the getter that matches getResponseContentType.
        this.responseContentString = responseContentString;
        this.responseContentType = RESPONSE_CONTENT_TYPE_STRING;
    }

    public void setResponseContent(byte[] responseContentBytes) {
        this.responseContentBytes = responseContentBytes;
        this.responseContentType = RESPONSE_CONTENT_TYPE_BYTES;
    }

    public void setResponseContent(InputStream responseContentInputStream) {
        this.responseContentInputStream = responseContentInputStream;
        this.responseContentType = RESPONSE_CONTENT_TYPE_STREAM;
    }

    public void setResponseContent(File responseContentFile) {
        this.responseContentFile = responseContentFile;
        // The flag is reset to false so a delete request from an earlier two-argument call does
        // not carry over to this file.
        this.isDeleteResponseContentFile = false;
        this.responseContentType = RESPONSE_CONTENT_TYPE_FILE;
    }

    public void setResponseContent(File responseContentFile, boolean isDeleteFile) {
        this.responseContentFile = responseContentFile;
        this.isDeleteResponseContentFile = isDeleteFile;
        this.responseContentType = RESPONSE_CONTENT_TYPE_FILE;
    }

    public byte[] getResponseByteContent() {
        return responseContentBytes;
    }

    public InputStream getResponseInputStream() {
        return responseContentInputStream;
    }

    public String getResponseStringContent() {
        return responseContentString;
    }

    public File getResponseFileContent() {
        return responseContentFile;
    }

    public boolean deleteResponseContentFile() {
        // Deletion happens only for file content whose delete flag is set; in every other case,
        // including a null file, the method returns true.
        if ((responseContentType == RESPONSE_CONTENT_TYPE_FILE) && isDeleteResponseContentFile
                && (responseContentFile != null)) {
            try {
                boolean isOk = responseContentFile.delete();
                // A false result from File.delete is logged, yet the method still returns true and
                // clears the field; only an exception returns false and keeps the file reference.
                if (!isOk) {
                    logger.error("删除文件失败。文件：" + responseContentFile);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            // Clearing the field makes a repeated call a no-op.
            responseContentFile = null;
        }
        return true;
    }

    public int getResponseContentType() {
        return responseContentType;
    }

    // ------ 上下文参数

    /**
     * 获得数据实体对象
     *
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @return Object 数据实体对象
     */
    public Object getDataObject(Class dataObjectClass) {
        if (dataObjectClass == null) {
            throw new HorizonException("非法的数据对象class: null");
        }

        // Builds objects from the full parameter map and takes the first element.
        Object[] objs = getDataObjects(dataObjectClass);
        return objs[0];
    }

    /**
     * 获得数据实体对象集
     *
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @return Object[] 数据实体对象集
     */
    public Object[] getDataObjects(Class dataObjectClass) {
        if (dataObjectClass == null) {
            throw new HorizonException("非法的数据对象class: null");
        }

        Map mapParameters = getParameterMap();
        return ContextTool.getDataObjects4Context(mapParameters, dataObjectClass);
    }

    /**
     * 获得数据实体对象
     *
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @param prefixFieldName
     *            String 表单字段前缀
     * @return Object 数据实体对象
     */
    public Object getDataObject(Class dataObjectClass, String prefixFieldName) {
        if (dataObjectClass == null) {
            throw new HorizonException("非法的数据对象class: null");
        }
        // A blank prefix is rejected because after trimming it would be "", and startsWith("")
        // matches every parameter key.
        if ((prefixFieldName == null) || (prefixFieldName.trim().length() == 0)) {
            throw new HorizonException("非法的表单域名称前缀: null或空");
        }

        Object[] objs = getDataObjects(dataObjectClass, prefixFieldName);
        return (objs != null) ? objs[0] : null;
    }

    /**
     * 获得数据实体对象集
     *
     * @param dataObjectClass
     *            Class 数据实体对象的class
     * @param prefixFieldName
     *            String 表单字段前缀
     * @return Object[] 数据实体对象集
     */
    public Object[] getDataObjects(Class dataObjectClass, String prefixFieldName) {
        if (dataObjectClass == null) {
            throw new HorizonException("非法的数据对象class: null");
        }
        if ((prefixFieldName == null) || (prefixFieldName.trim().length() == 0)) {
            throw new HorizonException("非法的表单域名称前缀: null或空");
        }

        Map mapParameters = getParameterMap();
        // The copy is sized to the full parameter count, an upper bound on the matching keys.
        Map m = new HashMap(mapParameters.size());

        // Only the prefix is trimmed, not the keys, and matching is a plain startsWith: with
        // prefix "user." the key "user.name" becomes "name", and with prefix "user" the key
        // "username" also becomes "name".
        prefixFieldName = prefixFieldName.trim();
        Iterator it = mapParameters.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith(prefixFieldName)) {
                Object value = mapParameters.get(key);
                key = key.substring(prefixFieldName.length());
                m.put(key, value);
            }
        }

        return ContextTool.getDataObjects4Context(m, dataObjectClass);
    }

    // ------ get/set方法(针对上下文容器)
    public void setParameterMap(Map parameterMap) {
        // 清空数据集
        if (this.parameterMap != null) {
            // Entries are copied into the owned map instead of keeping the argument, so later
            // changes to the caller's map are not seen; the argument must not be null, since
            // putAll would then throw after the old entries were already cleared.
            this.parameterMap.clear();
        } else {
            this.parameterMap = new HashMap(0);
        }
        // 添加新数据集
        this.parameterMap.putAll(parameterMap);
    }

    public Map getParameterMap() {
        // Callers get a read-only view of the owned map; because setParameterMap refills the same
        // instance, a view obtained earlier shows the new parameters.
        return Collections.unmodifiableMap(parameterMap);
    }

    public File getFile(String fieldName) {
        File[] fs = getFiles(fieldName);
        // Returns null when the field is unknown or maps to an empty array, otherwise the first
        // file, which may itself be null.
        if (((fs != null) && (fs.length > 0))) {
            File f = fs[0];
            if ((f == null) && logger.isDebugEnabled())
                logger.debug("Can't get the file by fieldName: " + fieldName);
            return f;
        }
        return null;
    }

    public File[] getFiles(String fieldName) {
        // Having no uploads at all, whether the map is null or empty, gives null just like an
        // unknown field name.
        if ((mapFiles == null) || mapFiles.isEmpty()) {
            return null;
        }
        File[] files = (File[]) mapFiles.get(fieldName);
        if ((files == null) && logger.isDebugEnabled())
            logger.debug("Can't get the files by fieldName: " + fieldName);
        return files;
    }

    public void setFiles(Map mapFiles) {
        // Keeps the caller's map itself, possibly null; getFiles and getFileNames handle null.
        this.mapFiles = mapFiles;
    }

    public Iterator getFileNames() {
        // Returns null instead of an empty iterator when there are no uploads, so callers must
        // check before iterating, unlike with getParameterNames.
        if ((mapFiles != null) && !mapFiles.isEmpty())
            return mapFiles.keySet().iterator();
        else
            return null;
    }

    public StorageAttachment getAttachment(String fieldName) {
        StorageAttachment[] sas = getAttachments(fieldName);
        if (((sas != null) && (sas.length > 0))) {
            StorageAttachment sa = sas[0];
            if ((sa == null) && logger.isDebugEnabled())
                logger.debug("Can't get the StorageAttachment by fieldName: " + fieldName);
            return sa;
        }

        return null;
    }

    public StorageAttachment[] getAttachments(String fieldName) {
        // Mirrors getFiles: null for a null or empty attachment map and for an unknown field name.
        if ((mapStorageAttachments != null) && !mapStorageAttachments.isEmpty()) {
            StorageAttachment[] sas = (StorageAttachment[]) mapStorageAttachments.get(fieldName);
            if ((sas == null) && logger.isDebugEnabled())
                logger.debug("Can't get the StorageAttachments by fieldName: " + fieldName);
            return sas;
        } else {
            return null;
        }
    }

    public void setAttachments(Map mapStorageAttachments) {
        this.mapStorageAttachments = mapStorageAttachments;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public String getProjectURL() {
        return projectURL;
    }

    public void setProjectURL(String projectURL) {
        this.projectURL = projectURL;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getResultName() {
        return resultName;
    }

    public OperatorLogContext getOperatorLogContext() {
        return operatorLogContext;
    }

    public void setOperatorLogContext(OperatorLogContext olc) {
        operatorLogContext = olc;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Iterator getParameterNames() {
        // The iterator walks the unmodifiable view, so calling remove on it throws
        // UnsupportedOperationException.
        return getParameterMap().keySet().iterator();
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

}
