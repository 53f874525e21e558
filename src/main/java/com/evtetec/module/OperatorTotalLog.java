package com.evtetec.module;

import java.io.Serializable;

/**
 * One stored operator log row. It holds the log definition it belongs to (module, log name, level,
 * save settings), the user and request that produced it, and backup details. Every field is a
 * string and stays null until set.
 */
public class OperatorTotalLog extends Entity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String logdefId;	//日志类型Id
	private String moduleId;		//模块id
	private String moduleName;	//模块名称
	private String logName;		//日志名(每类日志名)
	private String userId;
	private String userName;
	private String deptName;//用户的部门名称
	/**
	 * Time is kept as text with no format enforced here, so sorting or comparing by it depends on
	 * the format the writer uses.
	 */
	private String operTime;
	private String ip;
	private String operResult;
	/**
	 * These names differ from OperatorLogContext (httpRequestResource, sendReceviceBytes,
	 * httpReferrerURL). Copying between the two by matching property names would leave
	 * httpRequest, httpBytes and httpReferrer null.
	 */
	private String httpRequest;//http请求url
	private String httpBytes;//发送和接收字节 数
	private String httpReferrer;//http的引用URL
	private String userAgent;
	/**
	 * The level and save settings are stored per row as strings. Nothing here checks them against
	 * the definition named by logdefId.
	 */
	private String logType;//日志等级类型
	private String saveType;//保存方式
	private String saveCycle;//保存周期
	private String cycleValue;//保存周期内容
	/**
	 * These three backup fields share their names with BackupInfo, so values would copy across by
	 * property name.
	 */
	private String backUserid;//备份用户id
	private String backUsername;//备份用户姓名
	private String backTime;//备份时间
	private String logNameType;//日志名称类型
	/**
	 * Same name as OperatorLogContext.operateType, unlike the HTTP fields above.
	 */
	private String operateType;
	
	/**
	 * @return the backTime
	 */
	public String getBackTime() {
		return backTime;
	}

	/**
	 * @param backTime the backTime to set
	 */
	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	/**
	 * @return the backUserid
	 */
	public String getBackUserid() {
		return backUserid;
	}

	/**
	 * @param backUserid the backUserid to set
	 */
	public void setBackUserid(String backUserid) {
		this.backUserid = backUserid;
	}

	/**
	 * @return the backUsername
	 */
	public String getBackUsername() {
		return backUsername;
	}

	/**
	 * @param backUsername the backUsername to set
	 */
	public void setBackUsername(String backUsername) {
		this.backUsername = backUsername;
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
	 * @return the logdefId
	 */
	public String getLogdefId() {
		return logdefId;
	}

	/**
	 * @param logdefId the logdefId to set
	 */
	public void setLogdefId(String logdefId) {
		this.logdefId = logdefId;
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
	 * @return the httpBytes
	 */
	public String getHttpBytes() {
		return httpBytes;
	}

	/**
	 * @param httpBytes the httpBytes to set
	 */
	public void setHttpBytes(String httpBytes) {
		this.httpBytes = httpBytes;
	}

	/**
	 * @return the httpReferrer
	 */
	public String getHttpReferrer() {
		return httpReferrer;
	}

	/**
	 * @param httpReferrer the httpReferrer to set
	 */
	public void setHttpReferrer(String httpReferrer) {
		this.httpReferrer = httpReferrer;
	}

	/**
	 * @return the httpRequest
	 */
	public String getHttpRequest() {
		return httpRequest;
	}

	/**
	 * @param httpRequest the httpRequest to set
	 */
	public void setHttpRequest(String httpRequest) {
		this.httpRequest = httpRequest;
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
	 * @return the logName
	 */
	public String getLogName() {
		return logName;
	}

	/**
	 * @param logName the logName to set
	 */
	public void setLogName(String logName) {
		this.logName = logName;
	}

	/**
	 * @return the logType
	 */
	public String getLogType() {
		return logType;
	}

	/**
	 * @param logType the logType to set
	 */
	public void setLogType(String logType) {
		this.logType = logType;
	}

	/**
	 * @return the moduleId
	 */
	public String getModuleId() {
		return moduleId;
	}

	/**
	 * @param moduleId the moduleId to set
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return the saveType
	 */
	public String getSaveType() {
		return saveType;
	}

	/**
	 * @param saveType the saveType to set
	 */
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	/**
	 * @return the cycleValue
	 */
	public String getCycleValue() {
		return cycleValue;
	}

	/**
	 * @param cycleValue the cycleValue to set
	 */
	public void setCycleValue(String cycleValue) {
		this.cycleValue = cycleValue;
	}

	/**
	 * @return the saveCycle
	 */
	public String getSaveCycle() {
		return saveCycle;
	}

	/**
	 * @param saveCycle the saveCycle to set
	 */
	public void setSaveCycle(String saveCycle) {
		this.saveCycle = saveCycle;
	}

	/**
	 * @return the logNameType
	 */
	public String getLogNameType() {
		return logNameType;
	}

	/**
	 * @param logNameType the logNameType to set
	 */
	public void setLogNameType(String logNameType) {
		this.logNameType = logNameType;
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
}
