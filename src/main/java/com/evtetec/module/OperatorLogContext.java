package com.evtetec.module;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Collects the user, request and SQL details of one operation for the operator log. Every field
 * except mapSqlParameters and isFormViewLog starts out null.
 */
public class OperatorLogContext extends Entity{
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String deptName;//用户的部门名称
	private String ip;
	private String operTime;
	private String operResult;
	private String servletPath;//servlet地址
	private String httpRequestType;//GET或POST
	private String httpRequestResource;
	private String sendReceviceBytes;//发送和接收字节 数
	private String httpReferrerURL;//http的引用URL
	private String userAgent;
	/**
	 * Insertion-ordered, so SQL statements come back in the order they were added. The capacity of
	 * 5 is only a starting size, and the map grows as needed.
	 */
	private LinkedHashMap mapSqlParameters = new LinkedHashMap(5);
	//是否是表单日志:实体Class初始化对象时，对应的相关String默认值为null。
	private boolean isFormViewLog = false;
	private String formViewId;
	private String formViewType;
	private String operateType;
	private String identifier;
	
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	/**
	 * @return the isFormViewLog
	 */
	public boolean isFormViewLog() {
		return isFormViewLog;
	}
	/**
	 * @param isFormViewLog the isFormViewLog to set
	 */
	public void setFormViewLog(boolean isFormViewLog) {
		this.isFormViewLog = isFormViewLog;
	}
	/**
	 * @return the formViewId
	 */
	public String getFormViewId() {
		return formViewId;
	}
	/**
	 * @param formViewId the formViewId to set
	 */
	public void setFormViewId(String formViewId) {
		this.formViewId = formViewId;
	}
	/**
	 * @return the formViewType
	 */
	public String getFormViewType() {
		return formViewType;
	}
	/**
	 * @param formViewType the formViewType to set
	 */
	public void setFormViewType(String formViewType) {
		this.formViewType = formViewType;
	}
	/**
	 * @return the operateType
	 */
	public String getOperateType() {
		return operateType;
	}
	/**
	 * @param operateType the operateType to set
	 */
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	/**
	 * Merges the given SQL-to-parameter entries into mapSqlParameters in the given order. Null or
	 * empty input does nothing. A key already present keeps its original position but takes the
	 * new value.
	 */
	public void putOperateSqlAndParameters(LinkedHashMap mapSqlAndParameters){
		if(mapSqlAndParameters==null || mapSqlAndParameters.size()==0){
			return;
		}else{
			Iterator keyIterator = mapSqlAndParameters.keySet().iterator();
			while (keyIterator.hasNext()) {
				// Every key must be a String. Any other key type throws ClassCastException, and
				// the entries copied so far stay in place.
				String key = (String)keyIterator.next();
				this.mapSqlParameters.put(key, mapSqlAndParameters.get(key));
			}			
		}
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the sendReceviceBytes
	 */
	public String getSendReceviceBytes() {
		return sendReceviceBytes;
	}

	/**
	 * @param sendReceviceBytes the sendReceviceBytes to set
	 */
	public void setSendReceviceBytes(String sendReceviceBytes) {
		this.sendReceviceBytes = sendReceviceBytes;
	}

	/**
	 * @return the httpReferrerURL
	 */
	public String getHttpReferrerURL() {
		return httpReferrerURL;
	}

	/**
	 * @param httpReferrerURL the httpReferrerURL to set
	 */
	public void setHttpReferrerURL(String httpReferrerURL) {
		this.httpReferrerURL = httpReferrerURL;
	}

	/**
	 * @return the operResult
	 */
	public String getOperResult() {
		return operResult;
	}

	/**
	 * @param operResult the operResult to set
	 */
	public void setOperResult(String operResult) {
		this.operResult = operResult;
	}

	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * @param userAgent the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * @return the httpRequestResource
	 */
	public String getHttpRequestResource() {
		return httpRequestResource;
	}

	/**
	 * @param httpRequestResource the httpRequestResource to set
	 */
	public void setHttpRequestResource(String httpRequestResource) {
		this.httpRequestResource = httpRequestResource;
	}

	/**
	 * @return the httpRequestType
	 */
	public String getHttpRequestType() {
		return httpRequestType;
	}

	/**
	 * @param httpRequestType the httpRequestType to set
	 */
	public void setHttpRequestType(String httpRequestType) {
		this.httpRequestType = httpRequestType;
	}

	/**
	 * @return the servletPath
	 */
	public String getServletPath() {
		return servletPath;
	}

	/**
	 * @param servletPath the servletPath to set
	 */
	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	/**
	 * @return the deptName
	 */
	public String getDeptName() {
		return deptName;
	}

	/**
	 * @param deptName the deptName to set
	 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	/**
	 * @return the mapSqlParameters
	 */
	public LinkedHashMap getMapSqlParameters() {
		// Returns the map itself, so changes the caller makes show up in this context.
		return mapSqlParameters;
	}

	/**
	 * @param mapSqlParameters the mapSqlParameters to set
	 */
	public void setMapSqlParameters(LinkedHashMap mapSqlParameters) {
		// The passed map becomes the store for later putOperateSqlAndParameters calls. After
		// setting null, a non-empty put throws NullPointerException.
		this.mapSqlParameters = mapSqlParameters;
	}

	/**
	 * @return the operTime
	 */
	public String getOperTime() {
		return operTime;
	}

	/**
	 * @param operTime the operTime to set
	 */
	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
