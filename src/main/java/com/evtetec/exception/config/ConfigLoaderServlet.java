/*
 * Servlet startup hook that locates the error-code XML and has the shared ExceptionXmlParse load
 * it, so later ApplicationException messages can resolve. The init parameter names a file relative
 * to WEB-INF, with a default when absent or blank; the WEB-INF path is found differently on
 * WebLogic.
 */
package com.evtetec.exception.config;

import com.evtetec.exception.xml.ExceptionXmlParse;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * 错误代码文件信息加载模块
 *  [功能说明] 根据 Servlet 的参数 ApplicationException 来获取错误代码描叙的配置文件
 *             也可以容错处理(如果没有的情况)
 */
public class ConfigLoaderServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static Logger LOGGER = Logger.getLogger(ConfigLoaderServlet.class);
	/**
	 * Initialize of servlet
	 */
	@Override
	public void init() throws ServletException {
		// 参数名称
		String parameterName = "ApplicationException";// 配置文件参数名
		String webinf = "WEB-INF";
		
		String configName = getInitParameter(parameterName);
		if(configName != null && configName.trim().length() > 0) {
			configName = configName.trim();
			// 处理 WEB 名字
			int idx = configName.indexOf(webinf);
			// Everything up to and including WEB-INF is dropped, so "/WEB-INF/conf/e.xml" becomes
			// "/conf/e.xml".
			if (idx >= 0) { 
				configName = configName.substring(idx + webinf.length());
			}
			
			// Leading separators are stripped because a separator is added when joining with the
			// WEB-INF path.
			while(configName.startsWith("/")) {
				configName = configName.substring(1);
			}
			while(configName.startsWith("\\")) {
				configName = configName.substring(1);
			}
		} else {
			configName = "exception.xml";
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("未配置参数 " + parameterName + " ，使用默认的错误代码文件名：" + configName);
			}
		}
		
		
		// 项目路径
		String projectPath = null;
		String serverInfo = getServletConfig().getServletContext().getServerInfo();
		if(serverInfo.contains("WebLogic")){
		    try {
				URL url = getServletConfig().getServletContext().getResource("/WEB-INF");
				projectPath = url.getPath();
				
				// On Windows a file URL path starts with a slash before the drive letter, such as
				// "/C:/app/WEB-INF", which is removed here.
				if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1){
					projectPath = projectPath.substring(1);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else{
			projectPath = getServletContext().getRealPath("WEB-INF");
		}
		
		ExceptionXmlParse xmlParser = ExceptionXmlParse.getInstance();
		// A failed parse is only logged, and startup continues.
		boolean isOk = xmlParser.parse(projectPath + File.separator + configName);
		if (!isOk) {
			LOGGER.error("错误代码文件解析结果：" + isOk);
		}
	}
}
