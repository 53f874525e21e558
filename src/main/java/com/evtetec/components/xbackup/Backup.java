/*
 * Mutable serializable bean for one backup run: where the result goes, what is backed up, the
 * paths involved, and the FTP and database login details. Every property is a String that stays
 * null until its setter runs, and getters return exactly what was set, so callers must check the
 * values themselves.
 */
package com.evtetec.components.xbackup;

import java.io.Serializable;

/**
 * 备份信息: 由请求参数填入(参数名与属性名相同), 供应用文件备份与数据库备份使用。
 */
public class Backup implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	// 存放方式: SERVER/FTP/LOCAL
	private String backupLayType;
	// 备份类型: DB/APP
	private String backupType;
	// 备份存放路径
	private String backupPath;
	// 应用根路径
	private String rootPath;
	// FTP地址、登录名、密码、存放路径
	private String ftpUrl;
	private String ftpLoginName;
	private String ftpPassword;
	private String ftpFilePath;
	// 数据库主机名、登录名、密码、SID(数据库名)
	private String dbHostName;
	private String dbLoginName;
	private String dbPassword;
	private String dbSid;

	public String getBackupLayType() {
		return backupLayType;
	}

	/**
	 * Accepts any string; nothing here limits it to the three listed values.
	 */
	public void setBackupLayType(String backupLayType) {
		this.backupLayType = backupLayType;
	}

	public String getBackupType() {
		return backupType;
	}

	/**
	 * Likewise not checked against DB and APP.
	 */
	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Stored as given, with no separator normalizing and no check that the directory exists.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getFtpLoginName() {
		return ftpLoginName;
	}

	public void setFtpLoginName(String ftpLoginName) {
		this.ftpLoginName = ftpLoginName;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getFtpFilePath() {
		return ftpFilePath;
	}

	public void setFtpFilePath(String ftpFilePath) {
		this.ftpFilePath = ftpFilePath;
	}

	public String getDbHostName() {
		return dbHostName;
	}

	public void setDbHostName(String dbHostName) {
		this.dbHostName = dbHostName;
	}

	public String getDbLoginName() {
		return dbLoginName;
	}

	public void setDbLoginName(String dbLoginName) {
		this.dbLoginName = dbLoginName;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbSid() {
		return dbSid;
	}

	public void setDbSid(String dbSid) {
		this.dbSid = dbSid;
	}
}
