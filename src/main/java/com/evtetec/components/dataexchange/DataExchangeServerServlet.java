/*
 * HTTP entry point for data exchange: init resolves the server config file path under WEB-INF and
 * parses it, and doPost takes the identifier and dataContent request parameters, encrypts the
 * content with DESEDE and passes it to the shared DataExchangeServer. Each branch of a post,
 * success or rejection, writes back a small UTF-8 XML document with a result code and a message.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.parser.DataExchangeConfigParser4Server;
import com.evtetec.util.encrypt.DESEDE;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 监听指定路径服务器。
 *  
 * <p>处理步骤：<br> 
 * <ol>
 * <li>初始化配置文件信息，并加载指定配置文件；</li>
 * <li>构造对应的DataExchangeServer类对象</li>
 * </ol>
 * </p>
 * 
 */
public class DataExchangeServerServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(DataExchangeServerServlet.class);

	/**
	 * Codes written into result-code: "0" for any rejection or failed receive, and "1" only when
	 * receive returned true.
	 */
	private final String RESULT_CODE_ERROR = "0";
	private final String RESULT_CODE_OK = "1";

	/**
	 * 初始化配置文件信息，并加载指定配置文件。
	 * 
	 */
    public void init() {
    	String appPath = getApplicationPath();
    	// The configXmlFilePath init parameter overrides the default; a missing or blank value
    	// falls back to the path below.
    	String configXmlFilePath = this.getInitParameter("configXmlFilePath");
    	String defaultConfigXmlFilePath = "/control-conf/codrp-data-exchange-server.xml";
    	configXmlFilePath = 
    		getFullPath(appPath, configXmlFilePath, defaultConfigXmlFilePath);
    	
    	DataExchangeConfigParser4Server parser = new DataExchangeConfigParser4Server();
    	// A failed parse is only logged; the servlet still starts and goes on handling posts.
    	boolean isOk = parser.parse(configXmlFilePath);
    	if ( !isOk){
    		logger.error(parser.getMessage());
    	}
    }
    
    /**
     * 数据交换启动入口。
     * 
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response){
    	String identifier = request.getParameter("identifier");
    	String dataContent = request.getParameter("dataContent");
    	if ( identifier == null){
    		reponseContent(response, RESULT_CODE_ERROR, "未提交数据交换标识符：identifier");
    		return;
    	}
    	
    	// An identifier made only of whitespace becomes empty here and is rejected, while an empty
    	// dataContent passes, since only null is refused.
    	identifier = identifier.trim();
    	if ( identifier.length() == 0){
    		reponseContent(response, RESULT_CODE_ERROR, "所提交数据交换标识符为空：identifier");
    		return;
    	}
    	if ( dataContent == null){
    		reponseContent(response, RESULT_CODE_ERROR, "未提交数据交换内容：dataContent");
    		logger.error("未提交数据交换内容。identifier: " + identifier);
    		return;
    	}
    	
    	// 数据加密
    	String encryptDataContent = DESEDE.encryptIt(dataContent);

    	// 数据交换
    	DataExchangeServer der = DataExchangeServer.getInstance();
    	boolean isOk = der.receive(identifier, encryptDataContent);
    	if ( isOk){
    		reponseContent(response, RESULT_CODE_OK, "数据交换接收成功。");
    		if ( logger.isDebugEnabled()){
    			logger.debug("数据交换接收成功。");
    		}
    	}else{
    		reponseContent(response, RESULT_CODE_ERROR, "数据交换接收失败。");
    		logger.error("failed to receive data. identifier: " + identifier);
    	}
    }
    
    /**
     * 数据交换结果返回。
     * @param response 结果返回对象
     * @param resultCode 数据交换结果代码
     * @param message 数据交换结果描述
     */
    private void reponseContent(HttpServletResponse response, 
    		String resultCode, String message){
    	StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    	sb.append("<codrp-data-exchange-result>");
    	sb.append("    <result-code>").append(resultCode).append("</result-code>");
    	sb.append("    <message>").append(message).append("</message>");
    	sb.append("</codrp-data-exchange-result>");
    	
		// reset discards any status, headers and buffered body set earlier, so only this XML and
		// content type are sent.
		response.reset();
    	response.setContentType("text/xml; charset=UTF-8");
    	try {
			Writer writer = response.getWriter();
			writer.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 常规方式下的取程序路径的方法。
     * @return servlet程序的真实路径
     */
    private String getApplicationPath(){
    	// getRealPath returns null when the container cannot map the path to the file system; an
    	// empty prefix then leaves the config path relative.
    	String filePath = getServletContext().getRealPath("WEB-INF");
    	if ( filePath != null){
    		filePath = filePath + File.separator;
    		return filePath;
    	}
		return "";    	
    }
    
    /**
     * 获取完整的路径。
     * @param appPath servlet程序的真实路径
     * @param configPath 给定的配置文件的路径，包含文件名
     * @param defaultPath 给定的缺省配置文件的路径，包含文件名
     * @return 完整的文件路径
     */
    private String getFullPath(String appPath, String configPath, String defaultPath){
    	boolean isUsedDefaultConfigFilePath = Boolean.FALSE;
    	// A blank or missing config path uses the default; the flag only controls the debug log
    	// below.
    	if (configPath == null || configPath.trim().length() == 0){
    		isUsedDefaultConfigFilePath = Boolean.TRUE;
    		configPath = defaultPath;
    	}
    	
    	configPath = configPath.trim();
    	// The path-list separator tells Windows (";") from Unix-like systems (":"). Each branch
    	// normalizes slashes, collapses doubled separators, drops leading separators and a leading
    	// WEB-INF segment, because appPath already ends in WEB-INF plus a separator.
    	if ( File.pathSeparator.equals(";")){
    		configPath = configPath.replace('/', File.separatorChar);
    		while ( configPath.indexOf("\\\\") >= 0 ){
    			configPath = configPath.replace("\\\\", File.separator);
    		}
    		while (configPath.startsWith("\\")){
    			configPath = configPath.substring(1);
    		}
    		if (configPath.startsWith("WEB-INF\\")){
    			configPath = configPath.substring("WEB-INF\\".length());
    		}
    	}else if (File.pathSeparator.equals(":")){
    		// Example: the default "/control-conf/codrp-data-exchange-server.xml" loses its
    		// leading slash and is joined to ".../WEB-INF/"; "WEB-INF//a.xml" collapses to
    		// "WEB-INF/a.xml" and then to "a.xml".
    		configPath = configPath.replace('\\', File.separatorChar);
    		while ( configPath.indexOf("//") >= 0 ){
    			configPath = configPath.replaceFirst("//", File.separator);
    		}
    		while (configPath.startsWith("/")){
    			configPath = configPath.substring(1);
    		}
    		if (configPath.startsWith("WEB-INF/")){
    			configPath = configPath.substring("WEB-INF/".length());
    		}
    	}else{
    		// Any other separator leaves the trimmed path as given, apart from the error log, and
    		// it is still joined to appPath.
    		String osName = System.getProperty("os.name");
    		String msg = "Unknown OS type.（未知类型的操作系统） os.name : " + osName;
    		logger.error(msg);
    	}
    	String fullPath = appPath + configPath;
    	if ( logger.isDebugEnabled()){
    		if ( isUsedDefaultConfigFilePath ){
    			logger.debug("default path : " + fullPath);
    		}
    	}
    	return fullPath;
    }
}
