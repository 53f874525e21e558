package com.evtetec.components.faultdata;

import java.io.File;
import java.io.Serializable;

/** 故障数据返回信息接口。
 */
public interface FaultDataService extends Serializable
{
	public static final String RESULT_CODE_OK = "OK";
	public static final String RESULT_CODE_ERROR = "ERROR";
	public static final String RESULT_CODE_NONE = "NONE";
	
	/**
	 * Data carries the input to save before execute, and afterwards the result or an error
	 * message. Success leaves it "" except when a search finds a match.
	 */
	public String getData();
	
	public void setData(String data);
	
	/** 取得处理结果编码。
	 * @return String 处理结果编码有三种，OK表示成功，ERROR表示失败，NONE表示无匹配记录。
	 */
	public String getResultCode();
	
	/** 设置处理结果编码。
	 * @param resultCode 处理结果编码有三种，OK表示成功，ERROR表示失败，NONE表示无匹配记录。
	 */
	public void setResultCode(String resultCode);
	
	/** 执行故障数据的处理。
	 * @param userFile 用户数据文件，不能为null。
	 * @param url 统一资源定位符，不能为null或者空值。
	 */
	public void execute(File userFile, String url);
}
