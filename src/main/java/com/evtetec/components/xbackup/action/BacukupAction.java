/*
 * Runs database and application-file backups from request data and reports the outcome to the
 * page. getDbMessage puts the database connection details and the getDickes list into request
 * attributes. dbBackup and appBackup read a Backup from the request and choose the local or FTP
 * route by its lay type. They write "1" on success and "0" otherwise as the response content, and
 * every handler returns "success".
 */
package com.evtetec.components.xbackup.action;

import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.BackupService;
import com.evtetec.components.xbackup.inf.BackupConstant;
import com.evtetec.components.xbackup.inf.SystemBackup;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;

import java.util.List;

/**
 * 系统备份页面处理层
 * 
 */
public class BacukupAction {

	/**
	 * A lay type equal to this value sends the job to backup() rather than backupFtp().
	 */
	private String LAYTYPE_SER = BackupConstant.FILE_LAYTYPE_ISSERVER;

	/**
	 * A lay type equal to this value sends the job to backupFtp().
	 */
	private String LAYTYPE_FTP = BackupConstant.FILE_LAYTYPE_ISFTP;

	/**
	 * 备份DB预处理
	 * 
	 * @return
	 */
	public String getDbMessage() {

		Context context = ContextFactory.getContext();

		SystemBackup backup = getSystemBackup();

		List lstDickes = backup.getDickes();

		BackupService backupServ = BackupService.getNewInstance();

		List lstDbMsg = backupServ.getDBMessage().getDBMessage();

		context.setRequestAttribute("dbMsg", lstDbMsg);
		context.setRequestAttribute("lstDickes", lstDickes);

		return "success";
	}

	/**
	 * 备份DB
	 * 
	 * @return
	 */
	public String dbBackup() {

		Context context = ContextFactory.getContext();

		// This is null when the request carries no Backup, and the handler then answers "0"
		// without touching the backup service.
		Backup backup = (Backup) context.getDataObject(Backup.class);

		if (backup == null) {
			context.setResponseContent("0");
			return "success";
		}

		SystemBackup sysbackup = getSystemBackup();

		// This stays false when the lay type matches neither constant, so an unknown type is
		// reported as "0".
		boolean isOk = Boolean.FALSE;

		// 选择存放方式
		if (backup.getBackupLayType().equals(LAYTYPE_SER)) {
			// 备份到服务器系统路径下
			isOk = sysbackup.backup(backup);
		} else if (backup.getBackupLayType().equals(LAYTYPE_FTP)) {
			// 备份到FTP上
			isOk = sysbackup.backupFtp(backup);
		}
		// 返回状态信息到页面
		if (!isOk) {
			context.setResponseContent("0");
		} else {
			context.setResponseContent("1");
		}

		return "success";
	}

	/**
	 * 备份应用文件
	 * 
	 * @return
	 */
	public String appBackup() {

		Context context = ContextFactory.getContext();

		String rootPath = context.getProjectPath();

		Backup backup = (Backup) context.getDataObject(Backup.class);

		if (backup == null) {
			context.setResponseContent("0");
			return "success";
		}

		// The project path is the directory the app-file backup packs, so it must be set before
		// backup or backupFtp runs.
		backup.setRootPath(rootPath);

		BackupService backupServ = BackupService.getNewInstance();

		SystemBackup appbackup = backupServ.getAppFileBackup();

		boolean isOk = Boolean.FALSE;
		// 选择存放方式
		if (backup.getBackupLayType().equals(LAYTYPE_SER)) {
			// 备份到服务器系统路径下
			isOk = appbackup.backup(backup);
		} else if (backup.getBackupLayType().equals(LAYTYPE_FTP)) {
			// 备份到FTP上
			isOk = appbackup.backupFtp(backup);
		}

		// 返回状态信息到页面
		if (!isOk) {
			context.setResponseContent("0");
		} else {
			context.setResponseContent("1");
		}

		return "success";
	}

	/**
	 * 创建备份对象
	 * 
	 * @return
	 */
	private SystemBackup getSystemBackup() {

		BackupService backupServ = BackupService.getNewInstance();

		return backupServ.getDatabaseBackup();
	}

}
