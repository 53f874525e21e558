/*
 * Parses a request's parameters and uploaded files once per request and publishes them to the
 * shared context, along with the session attribute map, project path, project URL and request
 * headers. The constructor does all of this through init. Afterwards the getters hand back the
 * parsed results. The request is marked with PARAM_PARSED_FLAG, so a later instance built for the
 * same request (for example after a forward) reuses the map held by the context setter and the
 * files kept under UNSAVED_FILE_ITEMS instead of parsing again. The static setRequestAttribute
 * copies the context's request-attribute map back into a servlet request.
 */
package com.evtetec.context;

import com.evtetec.core.multipart.ApacheMultipart;
import com.evtetec.core.multipart.MultiPartRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 负责获得解析后的请求参数和文件上传对象列表
 */
public class PageContextUtil {

    /**
     * Request-attribute key for the parsed upload array, so later instances for the same request
     * can return it without reparsing.
     */
    public static final String UNSAVED_FILE_ITEMS = "UNSAVED_FILE_ITEMS";
    /**
     * Request-attribute key whose presence with any non-null value marks that parsing is done for
     * this request; init stores the key string itself as the value.
     */
    public static final String PARAM_PARSED_FLAG = "PARAM_PARSED_FLAG";

    // 上传文件对象列表
    private FileItem[] fileItems;
    /**
     * Fetched at the very end of init, after the setter has been filled, so it carries this
     * request's parameters, session map, paths and headers.
     */
    private Context context;

    /**
     * On first parse this is the multipart parameter map or a copy of the servlet parameter map;
     * on re-entry it is whatever the context setter already holds.
     */
    private Map parameterMap;
    private HttpServletRequest request;

    /**
     * 构造方法
     * @param request HttpServletRequest 请求
     */
    public PageContextUtil(HttpServletRequest request) {
        this.request = request;
        init(request);
    }

    /**
     * 初始化
     */
    private void init(HttpServletRequest request) {

        // Writer side of the context: the first-parse branch fills it, and the else branch reads
        // the parameter map back from it.
        ContextSetter contextSetter =
            ContextFactoryProxy.getAbstractContext();

        /* 判断请求参数是否已被解析 */

        // 在整个请求过程中对请求参数只解析一次
        Object oParamParsedFlag = request.getAttribute(PARAM_PARSED_FLAG);
        // Reset happens only on the first pass for a request, before any value is set. Without the
        // flag check every forward would clear the context and parse again, re-reading a body the
        // multipart parser has already consumed.
        if (oParamParsedFlag == null) {

            // resets current context
            contextSetter.reset();

            // 解析请求参数
            boolean isMultipart = ServletFileUpload.isMultipartContent(request);
            // For a multipart form, ordinary fields come from the multipart parser and files are
            // kept unsaved in the request. Otherwise the servlet parameter map is copied.
            if (isMultipart) {
                // 解析文件上传请求参数
                MultiPartRequest multi =
                    new ApacheMultipart(request);
                // 普通请求参数处理
                parameterMap = multi.getParameterValues();
                // 文件处理（注意：上传文件未处理）
                fileItems = multi.getFileItems();
                // 将未保存的上传文件放入Request中
                request.setAttribute(UNSAVED_FILE_ITEMS, fileItems);
            } else {
                // 普通请求参数的处理
                parameterMap = processParameter(request);
            }

            // 将请求参数设置到Context中
            contextSetter.setParameterMap(parameterMap);

            // sessionAttributesMap
            HttpSession session = request.getSession();
            // getSession() creates a session if none exists. The session map is the attribute
            // stored under the session's own id; a missing or non-Map value gives an empty map.
            Object mapObject = session.getAttribute(session.getId());
            Map sessionMap;

            if (mapObject != null && mapObject instanceof Map) {
                sessionMap = (Map)mapObject;
            } else {
                sessionMap = new HashMap(0);
            }

            // 以sessionId为key保存在session中的Map作为session属性Map
            contextSetter.setSessionAttributesMap(sessionMap);

            // projectPath
            String projectPath = getProjectPath(session);

            // projectURL
            String projectURL = getProjectURL(request);

            // Both values are computed only on the first pass; re-entry keeps whatever the setter
            // already holds.
            contextSetter.setProjectPath(projectPath);
            contextSetter.setProjectURL(projectURL);

            // 将请求参数解析完成标志设置到request中，避免重复解析
            request.setAttribute(PARAM_PARSED_FLAG, PARAM_PARSED_FLAG);
        } else {
            // 如果请求参数已被解析过，则直接从contextSetter中取到，不再重新进行解析
            // 同时，取到的上传文件请求参数fileItems状态为“未保存”
            parameterMap = contextSetter.getParameterMap();
            // For a non-multipart request this attribute was never set, so fileItems is null here.
            fileItems = (FileItem[])request.getAttribute(UNSAVED_FILE_ITEMS);
        }

        // 将源请求对象中的Header内容放入Context中
        Enumeration e = request.getHeaderNames();
        // Headers are copied on both branches, so every instance built for the same request adds
        // them to the setter again; headers with a null value are skipped.
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            String value = request.getHeader(name);
            if (value != null) {
                contextSetter.addHeader(name, value);
            }
        }

        // 获得Context
        context = ContextFactory.getContext();
    }

    /**
     * 通过会话得到当前工程所运行的路径（中间会根据容器WebLogic的不同情况，返回不同的形式）
     * @param session httpSession
     * @return String 当前工程所运行的路径
     */
    private String getProjectPath(HttpSession session) {

        String filePath = session.getServletContext().getRealPath("");
        String serverInfo = session.getServletContext().getServerInfo();

        // On WebLogic the path comes from the "/" resource URL instead of getRealPath(""). A
        // printed MalformedURLException leaves the getRealPath result in place.
        if (serverInfo.contains("WebLogic")) {
            try {
                URL url = session.getServletContext().getResource("/");
                filePath = url.getPath();
                if (System.getProperty("os.name").toLowerCase().indexOf("windows") !=
                    -1) {
                    // A file URL path on Windows starts with a slash before the drive letter, e.g.
                    // "/C:/app/", which this turns into "C:/app/".
                    filePath = filePath.substring(1);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 得到Context对象
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 得到未保存的上传文件
     * @return FileItem[] 未保存的上传文件
     */
    public FileItem[] getUnsavedFileItems() {
        return fileItems;
    }

    /**
     * 得到普通请求参数Map
     * 返回一个新Map，防止源map被更改
     * @return Map 普通请求参数Map
     */
    public Map getParameterMap() {
        // Callers get a new HashMap, so adding or removing keys does not touch the stored map; the
        // value objects themselves are shared, not copied.
        if (parameterMap == null || parameterMap.isEmpty()){
            return new HashMap(0);
        } else {
            Map m = new HashMap(parameterMap.size());
            m.putAll(parameterMap);
            return m;
        }
    }

    /**
     * 将Context中的Request Attribute设置到request中。
     */
    public void setRequestAttribute() {
        setRequestAttribute(request);
    }

    /**
     * 将Context中的Request Attribute设置到指定request中。
     * 静态方法，其目的仅仅是为了方便给HttpServlet的子类调用
     */
    public static void setRequestAttribute(HttpServletRequest request) {

        // A null request is ignored. Otherwise every entry of the context's request-attribute map
        // is set on it, overwriting same-named attributes.
        if (request == null) {
            return;
        }

        ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();

        Map mapAttributes = contextSetter.getRequestAttributesMap();
        // Keys are cast to String, so a non-String key in the context map raises
        // ClassCastException.
        if (mapAttributes != null && !mapAttributes.isEmpty()) {
            Iterator it = mapAttributes.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                Object value = mapAttributes.get(key);
                request.setAttribute(key, value);
            }
        }
    }

    /**
     * 处理并得到普通请求参数
     * 将RequestParameter复制到一个新的parameterMap中
     * @param request HttpServletRequest
     * @return Map 普通请求参数
     */
    private Map processParameter(HttpServletRequest request) {
        Map parameterMap = null;

        Map srcParameterMap = request.getParameterMap();
        // The copy decouples the result from the container's own parameter map; an empty source
        // still yields a non-null empty map.
        if (srcParameterMap.size() > 0) {
            parameterMap = new HashMap(srcParameterMap.size());
            parameterMap.putAll(srcParameterMap);
        } else {
            parameterMap = new HashMap(0);
        }
        return parameterMap;
    }
    
    private static String splitor = "://";
    private static String colon = ":";
    private static String slash = "/";
    private static int HTTP_PORT = 80;

    /**
     * 由请求得到项目访问URL（协议、服务器名、非80端口及上下文路径）。
     * @param request HttpServletRequest
     * @return String 项目访问URL
     */
    private static String getProjectURL(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getScheme());
        sb.append(splitor);
        sb.append(request.getServerName());
        int port = request.getServerPort();
        if (port != HTTP_PORT) {
            sb.append(colon).append(port);
        }
        String ctx = request.getContextPath();
        // A root context ("" or "/") adds nothing, so the URL ends at host or port with no
        // trailing slash.
        if (ctx.length() > 0 && !slash.equals(ctx)) {
            sb.append(ctx);
        }
        return sb.toString();
    }
}
