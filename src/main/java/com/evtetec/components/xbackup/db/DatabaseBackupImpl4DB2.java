/*
 * Backs up a DB2 database with the db2look and db2move tools and reports connection details from
 * JDBC metadata. db2look writes the DDL file into the cache directory. db2move exports into its
 * working directory, which excuteBackup sets to the cache path. On success the whole cache
 * directory is zipped into the backup path, or into the store path and then uploaded over FTP.
 */
package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.CodrpFtpClient;
import com.evtetec.components.xbackup.appfile.CodrpZip;
import com.evtetec.components.xbackup.inf.BackupConstant;
import com.evtetec.db.xconnection.ConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DB2数据库备份
 * 
 */
class DatabaseBackupImpl4DB2 extends AbstractXBackupBase implements
		DataBaseMsg {

	private static Logger logger = Logger
			.getLogger(DatabaseBackupImpl4DB2.class);

	/**
	 * 获取DB2连接信息
	 */
	public List getDBMessage() {
		try {
			// [IP,SID,USER_NAME]
			List list = new ArrayList(3);
			// jdbc:db2://localhost:50000/dbname
			Connection conn = ConnectionFactory.getDefaultConnection();
			DatabaseMetaData metaData = conn.getMetaData();
			String userName = metaData.getUserName();

			String[] dbUrl = metaData.getURL().split("/");
			list.add(dbUrl[2].split(":")[0]);
			list.add(dbUrl[3]);
			list.add(userName);

			conn.close();

			return list;
		} catch (Exception e) {
			// Any failure, including a URL of another layout, is printed and yields null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 备份到本地目录
	 */
	public boolean backup(Backup backup) {

		boolean isTrue = Boolean.FALSE;

		// 判断备份目录是否有删改权限
		if (!pathCanWrite(backup.getBackupPath())) {
			return isTrue;
		}

		String tableCmd = getBackupCmdByTable(backup);
		String dataCmd = getBackupCmdByData(backup);

		isTrue = excuteBackup(tableCmd);
		// The data export is called before the &&, so it runs even when the DDL step failed. The
		// result is true only when both steps succeed.
		isTrue = excuteBackup(dataCmd) && isTrue;

		if (isTrue && isTrue) {

			String cachePath = getCachePath();

			String storePath = backup.getBackupPath();

			// A null file means zipping failed.
			isTrue = doZip(cachePath, storePath) != null;
		}

		return isTrue;
	}

	/**
	 * 备份到FTP上
	 * 
	 * @param backup
	 * @return
	 */
	public boolean backupFtp(Backup backup) {

		boolean isOk = Boolean.FALSE;

		// 建立FTP连接
		CodrpFtpClient ftp = getFtpClient(backup);

		if (ftp == null || !ftp.testConnect())
			return isOk;

		// =====================备份数据库到缓存目录=====================

		boolean isTrue = Boolean.FALSE;

		// Changes the caller's Backup so that its backup path names the cache directory.
		backup.setBackupPath(getCachePath());

		String tableCmd = getBackupCmdByTable(backup);
		String dataCmd = getBackupCmdByData(backup);

		isTrue = excuteBackup(tableCmd);
		isTrue = excuteBackup(dataCmd) && isTrue;

		// =====================上传到FTP服务器=====================

		if (isTrue) {

			// 对备份文件夹压缩
			String cachePath = getCachePath();

			// For FTP the archive is built in the store path rather than the user's backup path,
			// and is uploaded from there under the same name.
			String storePath = getStorePath();

			File file = doZip(cachePath, storePath);

			// 上传FTP服务器
			if (file != null) {

				String localPath = file.getPath();

				String fileName = file.getName();

				isOk = ftp.uploadFile(localPath, backup.getFtpFilePath(),
						fileName);
			}
		}

		return isOk;
	}

	/**
	 * 打包文件
	 * 
	 * @return
	 */
	private File doZip(String cachePath, String backbupPath) {

		File file = null;

		// 备份到指定的本地目录中

		String zipFileName = getFileName(BackupConstant.BACKUP_TYPE_APPFILE);

		// The archive file goes into backbupPath, and cachePath is the directory handed over for
		// zipping.
		String zipFilePath = backbupPath + File.separatorChar + zipFileName;
		CodrpZip codrpzip = new CodrpZip();
		boolean isOk = codrpzip.doZip(zipFilePath, cachePath);
		if (isOk) {
			file = new File(zipFilePath);
		}
		return file;
	}

	/**
	 * 执行备份命令
	 * 
	 * @param cmd
	 *            命令行
	 * @return 成功:true 失败false
	 */
	private boolean excuteBackup(String cmd) {

		String filePath = getCachePath();

		try {
			logger.info("excute db2 backup cmd....");
			boolean isTrue = Boolean.TRUE;
			// 执行备份命令
			Process processexp = new ProcessBuilder(cmd.split("\\s+")).directory(
					new File(filePath)).redirectError(ProcessBuilder.Redirect.INHERIT).start();

			InputStreamReader isr = new InputStreamReader(processexp
					.getInputStream());

			BufferedReader br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				logger.info(line);
				// Any stdout line containing SQLSTATE= or the text db2look marks the step failed.
				if (line.indexOf("SQLSTATE=") != -1) {
					isTrue = Boolean.FALSE;
				} else if (line.indexOf("db2look") != -1) {
					isTrue = Boolean.FALSE;
				}
			}

			// Stdout is drained before waiting, so a full output pipe cannot stall the child
			// process.
			processexp.waitFor();
			logger.info("END.........");
			br.close();
			processexp.destroy();
			return isTrue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	private String getBackupCmdByTable(Backup backup) {

		StringBuffer backupcmd = new StringBuffer();

		backupcmd.append("db2look");
		backupcmd.append(" -d ");
		backupcmd.append(backup.getDbSid());
		backupcmd.append(" -i ");
		backupcmd.append(backup.getDbLoginName());
		backupcmd.append(" -w ");
		backupcmd.append(backup.getDbPassword());
		// Example: SID SAMPLE sends the DDL to <absolute cache path>/SAMPLE.sql.
		backupcmd.append(" -a -e -x -c -f -o ");
		backupcmd.append(new File(getCachePath()).getAbsolutePath());
		backupcmd.append("/");
		backupcmd.append(backup.getDbSid());
		backupcmd.append(".sql");

		logger.info("db2look cmd: "
				+ hidePassword(backupcmd.toString(), backup.getDbPassword()));

		return backupcmd.toString();
	}

	private String getBackupCmdByData(Backup backup) {

		StringBuffer backupcmd = new StringBuffer();

		backupcmd.append("db2move ");
		backupcmd.append(backup.getDbSid());
		// " export " followed by " -u " leaves two spaces, which the \\s+ split in excuteBackup
		// absorbs.
		backupcmd.append(" export ");
		backupcmd.append(" -u ");
		backupcmd.append(backup.getDbLoginName());
		backupcmd.append(" -p ");
		backupcmd.append(backup.getDbPassword());

		logger.info("db2move cmd: "
				+ hidePassword(backupcmd.toString(), backup.getDbPassword()));

		return backupcmd.toString();
	}

	/**
	 * 日志输出前隐藏命令行中的密码
	 */
	private String hidePassword(String cmd, String password) {
		// An empty password is skipped because String.replace with an empty target would insert
		// the mask between every character.
		if (password == null || password.length() == 0) {
			return cmd;
		}
		return cmd.replace(password, "******");
	}

}
