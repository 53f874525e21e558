package com.evtetec.context;

import com.evtetec.module.OperatorLogContext;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Setter side of the context: the calls that fill in request data and read back the response. In
 * AbstractContext, reset() clears request data, files, headers, response content and messages, but
 * leaves the session map, project URL, servlet path, IP, language and context path as they were
 * set.
 */
public interface ContextSetter extends PublicContext {

	/**
	 * Values returned by getResponseContentType, so they must stay distinct. A context with no
	 * content set reports -1, which matches none of them.
	 */
	public static final int RESPONSE_CONTENT_TYPE_STRING = 0;

	public static final int RESPONSE_CONTENT_TYPE_BYTES = 1;

	public static final int RESPONSE_CONTENT_TYPE_STREAM = 2;

	public static final int RESPONSE_CONTENT_TYPE_FILE = 3;

	/**
	 * 根据外框架的自身实现, 来设置相关参数对象<br/>
	 * 注: 将参数名称, 值包装到Map中:name={name1=[value1], name2=[value21,
	 * value22]}<br/>
	 * 
	 * @param parameterMap
	 *            Map 请求提交的param的值
	 */
	public void setParameterMap(Map parameterMap);

	/**
	 * 取得请求参数的集合(不可修改的Map)
	 * 
	 * @return Map
	 */
	public Map getParameterMap();

	/**
	 * 获得请求属性域
	 * 
	 * @return Map
	 */
	public Map getRequestAttributesMap();

	/**
	 * 设置会话域属性
	 * 
	 * @param mapSessionAttributes
	 *            HttpSession的属性域
	 */
	public void setSessionAttributesMap(Map mapSessionAttributes);

	/**
	 * 取得响应内容
	 * 
	 * @return String 响应内容
	 */
	public String getResponseStringContent();

	/**
	 * 取得响应内容
	 * 
	 * @return byte[] 响应内容
	 */
	public byte[] getResponseByteContent();

	/**
	 * 取得响应内容
	 * 
	 * @return InputStream 响应内容
	 */
	public InputStream getResponseInputStream();

	/**
	 * 取得响应内容
	 * 
	 * @return File 响应内容
	 */
	public File getResponseFileContent();

	/**
	 * 取得响应内容类型
	 * 
	 * @return int 响应内容类型
	 */
	public int getResponseContentType();

	/**
	 * 删除响应内容File对象（仅在响应内容为文件且设置了删除标识时执行删除操作）；
	 * 
	 * @return boolean
	 */
	public boolean deleteResponseContentFile();

	/**
	 * 取得响应报文头封装
	 * 
	 * @return Map 响应报文头封装
	 */
	public Map getHeaderMap();

	/**
	 * 上传文件可以多个文件的方式
	 * 
	 * @param mapFiles
	 *            Map mapFiles 封装上传请求参数:如:Map<FieldName: String,
	 *            File: File[]>
	 */
	public void setFiles(Map mapFiles);

	/**
	 * 上传文件以多个文档对象的形式加入
	 * 
	 * @param mapStorageAttachments
	 *            Map 文档对象 Map<FieldName: String, StorageAttachment: StorageAttachment[]>
	 */
	public void setAttachments(Map mapStorageAttachments);

	/**
	 * 设置 记录系统日志的使用对象
	 * 
	 * @param operatorLogContext
	 *            OperatorLogContext
	 */
	public void setOperatorLogContext(OperatorLogContext operatorLogContext);

	/**
	 * 获取操作日志
	 * 
	 * @return OperatorLogContext
	 */
	public OperatorLogContext getOperatorLogContext();

	/**
	 * 复位上下文即初始状态该方法将：
	 * <ul>
	 * <li>清空请求、请求属性相关参数Map。
	 * <li>清除文件、业务结果名称、响应内容和消息
	 * <li>清空系统使用的状态信息
	 * </ul>
	 */
	public void reset();

	/**
	 * 设置结果mapping中name属性值
	 * 
	 * @param resultName
	 *            String
	 */
	public void setResultName(String resultName);

	/**
	 * 取得结果name属性值
	 * 
	 * @return String
	 */
	public String getResultName();

	/**
	 * 取得设置的contentType信息
	 * 
	 * @return String
	 */
	public String getContentType();

	/**
	 * 设置项目路径
	 * 
	 * @param projectPath
	 *            String
	 */
	public void setProjectPath(String projectPath);

	/**
	 * 设置项目URL 格式为: 协议://域名:端口号(非80端口)/项目路径[/Servlet(path, uri)] 例: http://localhost:7080/Horizon
	 * 设置了servletPath的情况下: http://localhost:7080/Horizon/Get.*
	 * 
	 * @param projectURL
	 *            String
	 */
	public void setProjectURL(String projectURL);

	/**
	 * 设置请求相对项目(contextPath)的路径
	 * 
	 * @param servletPath
	 *            String
	 */
	public void setServletPath(String servletPath);

	/**
	 * 设置ip地址
	 * 
	 * @param ip
	 *            String 请求主机的ip地址
	 */
	public void setIP(String ip);

	/**
	 * 得到语言版本
	 * 
	 * @return String
	 */
	public String getLanguage();

	/**
	 * 设置项目多语言版本
	 * 
	 * @param language
	 *            String
	 */
	public void setLanguage(String language);

	/**
	 * 设置项目WebContext路径
	 * 
	 * @param contextPath
	 *            String
	 */
	public void setContextPath(String contextPath);

}
