/*
 * Single shared service whose getters build a new AppFileBackup or DatabaseBackup on each call;
 * database backups are chosen by DatabaseBackup, with or without an explicit database type.
 */
package com.evtetec.components.xbackup;

import com.evtetec.components.xbackup.appfile.AppFileBackup;
import com.evtetec.components.xbackup.db.DataBaseMsg;
import com.evtetec.components.xbackup.db.DatabaseBackup;
import com.evtetec.components.xbackup.inf.SystemBackup;

public class BackupService {

	/**
	 * Created eagerly; getNewInstance returns this same object on every call.
	 */
	private static BackupService backupService = new BackupService();
	
	private BackupService(){
		
	}
	
	public static BackupService getNewInstance(){
		return backupService;
	}
	
	/**
	 * @Description:  获得系统程序文件备份
	 * @return SystemBackup
	 */
	public SystemBackup getAppFileBackup(){
		
		return new AppFileBackup();
	}
	
	/**
	 * @Description: 获得数据库备份
	 * @return SystemBackup
	 */
	public SystemBackup getDatabaseBackup(){
		DatabaseBackup dbbackup  =  new DatabaseBackup();
		return  dbbackup.getDatabaseBackup();
	}
	
	/**
	 * @Description: 获得指定数据库类型的备份
	 * @return SystemBackup
	 */
	public SystemBackup getDatabaseBackup(String dbType){
		DatabaseBackup dbbackup  =  new DatabaseBackup(dbType);
		return  dbbackup.getDatabaseBackup();
	}
	
	public DataBaseMsg getDBMessage(){
		DatabaseBackup dbbackup  =  new DatabaseBackup();
		return dbbackup.getDBMessage();
	}
}
