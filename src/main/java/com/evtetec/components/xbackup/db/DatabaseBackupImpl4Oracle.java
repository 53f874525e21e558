/*
 * Backs up an Oracle database with the exp tool. The local route first checks that the host
 * answers and the path is writable; the FTP route exports into the cache path and then uploads.
 * Success needs exit code 0 and no EXP-00056 line in the combined output. Connection details come
 * from parsing the JDBC URL.
 */
package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.CodrpFtpClient;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Oracle数据库备份
 * 
 */
class DatabaseBackupImpl4Oracle extends AbstractXBackupBase implements
		DataBaseMsg {

	private static Logger logger = Logger
			.getLogger(DatabaseBackupImpl4Oracle.class);

	/**
	 * 获取Oracle连接信息
	 */
	public List getDBMessage() {

		try {
			// [IP,SID,USER_NAME]
			List list = new ArrayList(3);

			Connection conn = ConnectionFactory.getDefaultConnection();
			DatabaseMetaData metaData = conn.getMetaData();

			String userName = metaData.getUserName();

			// jdbc:oracle:thin:@192.168.1.242:1521:orcl242
			String[] dbUrl = metaData.getURL().split(":");
			// The connection is closed before parsing. A URL with fewer colon parts throws here,
			// is printed, and gives null.
			conn.close();
			String ip = dbUrl[3];
			String sid = dbUrl[5];

			ip = ip.substring(1, ip.length());

			list.add(ip);
			list.add(sid);
			list.add(userName);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 备份到本地磁盘
	 * 
	 * @param backup
	 * @return
	 */
	public boolean backup(Backup backup) {

		boolean isTrue = Boolean.FALSE;

		// 判断远程服务器是否存在
		String ipAddress = getIPAddress(backup.getDbHostName());
		// Returns false when isPingIpAddress rejects the address, before the path is checked.
		if (!isPingIpAddress(ipAddress)) {
			return isTrue;
		}

		// 判断备份目录是否有删改权限
		if (!pathCanWrite(backup.getBackupPath())) {
			return isTrue;
		}

		String fileName = getFileName(backup.getBackupType());

		String expcmd = getBackupCMD(backup, fileName);

		isTrue = excuteBacukup(expcmd);

		return isTrue;
	}

	/**
	 * 备份到FTP
	 * 
	 * @param backup
	 * @return
	 */
	public boolean backupFtp(Backup backup) {

		// 备份到缓存路径下
		String cachePath = getCachePath();

		// This must come before getBackupCMD, because the command's file= part and localFile below
		// are both read from the Backup.
		backup.setBackupPath(cachePath);

		String fileName = getFileName(backup.getBackupType());

		String expcmd = getBackupCMD(backup, fileName);

		boolean isOk = Boolean.FALSE;

		// 建立FTP连接
		CodrpFtpClient ftp = getFtpClient(backup);

		// FTP is tested first, so exp runs only once the server is reachable.
		if (ftp != null && ftp.testConnect() && excuteBacukup(expcmd)) {

			// 上传FTP服务器
			String localFile = backup.getBackupPath() + File.separator
					+ fileName;

			isOk = ftp.uploadFile(localFile, backup.getFtpFilePath(), fileName);
		}

		return isOk;
	}

	/**
	 * 执行备份命令
	 * 
	 * @param backcmd
	 *            命令行
	 * @return 成功:true 失败false
	 */
	private boolean excuteBacukup(String backcmd) {

		logger.info("EXP CMD ...");

		try {

			boolean isTrue = Boolean.TRUE;

			// The command is split on whitespace with no shell. Stderr is merged into stdout, so
			// one loop reads and logs every message.
			Process processexp = new ProcessBuilder(backcmd.split("\\s+"))
					.redirectErrorStream(true).start();

			InputStreamReader isr = new InputStreamReader(processexp
					.getInputStream());

			BufferedReader br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				logger.info(line);
				if (line.indexOf("EXP-00056") != -1) {
					isTrue = Boolean.FALSE;
				}
			}

			int exitValue = processexp.waitFor();
			logger.info("END.........");
			br.close();
			processexp.destroy();
			// Example: exit code 0 with an EXP-00056 line still gives false.
			return isTrue && exitValue == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	private String getIPAddress(String hostName) {

		// An address accepted by ipIsTrue is returned unchanged. A name is passed on as given only
		// if getHostIpAddress resolves it to a valid address; otherwise the result is null.
		if (ipIsTrue(hostName))
			return hostName;

		String ipadd = getHostIpAddress(hostName);

		if (StringUtil.hasValue(ipadd) && ipIsTrue(ipadd))
			return hostName;

		return null;
	}

	private String getBackupCMD(Backup backup, String fileName) {

		// Example: user u, host dbhost, SID orcl and path /tmp/c give "exp
		// u/<password>@dbhost/orcl file=/tmp/c/<name>", which is two arguments after exp once
		// split.
		StringBuffer expCMD = new StringBuffer("exp ");

		expCMD.append(backup.getDbLoginName());
		expCMD.append("/");
		expCMD.append(backup.getDbPassword());
		expCMD.append("@");
		expCMD.append(backup.getDbHostName());
		expCMD.append("/");
		expCMD.append(backup.getDbSid());
		expCMD.append(" file=");
		expCMD.append(backup.getBackupPath());
		expCMD.append("/");
		expCMD.append(fileName);

		return expCMD.toString();
	}
}
