/*
 * Loads the client-side data-exchange configuration once, when the servlet container initializes
 * this servlet. init resolves the config file path against the application's WEB-INF directory
 * through getApplicationPath and getFullPath, then hands it to DataExchangeConfigParser4Client;
 * the servlet defines no request handling of its own.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.parser.DataExchangeConfigParser4Client;

import java.io.File;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Class Name: 客户端数据交换初始化程序（作为servlet运行）<br>
 * 详细说明：<br>
 * 提供客户端所需数据交换服务的加载。
 * 本Servlet需要直接运行于客户端应用程序中<br>
 * 并作为Servlet进行配置：
 * <pre>
 *   -----------------------------------------------------
 *   | &lt;servlet&gt;                                       |
 *   |    ......                                           |
 *   |    &lt;servlet-class&gt;com.evtetec.components.dataexchange.DataExchangeClientServlet<br>
 *   |    &lt;/servlet-class&gt;                                |
 *   | &lt;/servlet&gt;                                      |
 *   -----------------------------------------------------<br>
 * </pre>
 */
public class DataExchangeClientServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    // 创建Servlet日志记录器
    private static final Logger logger = Logger.getLogger(DataExchangeClientServlet.class);

    public void init() {
        String appPath = this.getApplicationPath();
        // The optional init-param configXmlFilePath overrides the default location and is taken
        // relative to WEB-INF.
        String configXmlFilePath = this.getInitParameter("configXmlFilePath");

        // 默认目录。
        String defaultConfigXmlFilePath = "/control-conf/codrp-data-exchange-client.xml";

        // 获得完整目录结构。
        configXmlFilePath = this.getFullPath(appPath, configXmlFilePath, defaultConfigXmlFilePath);

        DataExchangeConfigParser4Client parser;
        parser = new DataExchangeConfigParser4Client();

        boolean isOk;
        isOk = parser.parse(configXmlFilePath);
        // A failed parse is only logged, so initialization still completes.
        if (isOk == false) {
            logger.error("加载配置文件内容失败。文件：" + configXmlFilePath);
        }
    }

    /**
     * 获取本应用WEB-INF目录<br>
     */
    private String getApplicationPath() {
        String filePath;
        filePath = this.getServletContext().getRealPath("WEB-INF");
        // getRealPath returns null when the WAR is not unpacked; with the empty prefix the
        // resulting path is relative to the process working directory.
        if (filePath != null) {
            filePath = filePath + File.separator;
        }
        else {
            // 只有在war未解压缩时才会为null。
            filePath = "";
        }

        return filePath;
    }

    private String getFullPath(String appPath, String configPath, String defaultPath) {
        boolean isUsedDefaultConfigFilePath = Boolean.FALSE;

        // A missing or blank init-param falls back to the default path; the flag only controls the
        // debug message.
        if (configPath == null || configPath.trim().length() == 0) {
            isUsedDefaultConfigFilePath = Boolean.TRUE;
            configPath = defaultPath;
        }

        configPath = configPath.trim();

        // The path separator tells Windows (";") from Unix-like systems (":"); for example on
        // Windows "/control-conf/a.xml" becomes "\control-conf\a.xml", loses its leading
        // backslash, and ends as "control-conf\a.xml".
        if (File.pathSeparator.equals(";")) {
            configPath = configPath.replace('/', File.separatorChar);

            // 合并连续的分隔符
            while (configPath.indexOf("\\\\") >= 0) {
                // String.replace swaps every literal double backslash for one; the loop repeats so
                // longer runs such as three backslashes also shrink to one.
                configPath = configPath.replace("\\\\", File.separator);
            }

            while (configPath.startsWith("\\")) {
                configPath = configPath.substring(1);
            }

            // The prefix is dropped because appPath already ends in WEB-INF, so
            // "WEB-INF\conf\a.xml" yields "conf\a.xml" instead of repeating the directory.
            if (configPath.startsWith("WEB-INF\\")) {
                configPath = configPath.substring("WEB-INF\\".length());
            }
        }
        else if (File.pathSeparator.equals(":")) {
            configPath = configPath.replace('\\', File.separatorChar);

            while (configPath.indexOf("//") >= 0) {
                configPath = configPath.replaceFirst("//", File.separator);
            }

            while (configPath.startsWith("/")) {
                configPath = configPath.substring(1);
            }

            if (configPath.startsWith("WEB-INF/")) {
                configPath = configPath.substring("WEB-INF/".length());
            }
        }
        else {
            // With any other separator the path is used as trimmed, without normalization.
            String osName = System.getProperty("os.name");
            String msg = "Unknown OS type.（未知类型的操作系统） os.name : " + osName;

            logger.error(msg);
        }

        String fullPath = appPath + configPath;

        if (logger.isDebugEnabled()) {
            if (isUsedDefaultConfigFilePath) {
                logger.debug("configuration path [default] : " + fullPath);
            }
        }

        return fullPath;
    }
}
