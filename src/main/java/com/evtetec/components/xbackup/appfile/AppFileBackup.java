/*
 * Packs the application root directory into an archive in the cache directory with the jar tool.
 * It then either copies the archive into the backup path or uploads it over FTP, and removes the
 * cached archive afterwards. Both routes share excuteBacukup, which returns the archive or null
 * when the jar command fails.
 */
package com.evtetec.components.xbackup.appfile;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.CodrpFtpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 应用文件备份
 * 
 */
public class AppFileBackup extends AbstractXBackupBase {

	private static Logger logger = Logger.getLogger(AppFileBackup.class);

	// jar cvf mywebapp.zip -C mywebapp .

	/**
	 * APP文件备份至本地磁盘
	 * 
	 * @return
	 */
	public boolean backup(Backup backup) {

		boolean isOk = Boolean.FALSE;

		// 判断备份目录是否有删改权限
		if (!pathCanWrite(backup.getBackupPath())) {
			return isOk;
		}

		// 打包出ZIP文件
		File file = excuteBacukup(backup);

		if (file == null)
			return isOk;

		// 拷贝指定路径下
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			// Each read fills at most this many bytes. Only len bytes are written each time,
			// because the last chunk is usually shorter.
			int MAXSIZE = 5120;
			String fileName = file.getName();
			String filePath = backup.getBackupPath();
			String backBath = filePath + File.separatorChar + fileName;

			input = new FileInputStream(file);
			output = new FileOutputStream(backBath);

			byte[] b = new byte[MAXSIZE];
			int len;
			while ((len = input.read(b)) != -1) {
				output.write(b, 0, len);
			}
			output.flush();
			// This is set only after every chunk has been written and flushed, so any IOException
			// leaves the result false.
			isOk = Boolean.TRUE;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null && input != null) {
				try {
					output.close();
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 删除原文件
			file.delete();
		}

		return isOk;
	}

	/**
	 * APP文件备份至FTP上
	 * 
	 * @param backup
	 * @return
	 */
	public boolean backupFtp(Backup backup) {

		boolean isOk = Boolean.FALSE;

		CodrpFtpClient ftp = getFtpClient(backup);

		// The FTP connection is checked before packing, so no archive is built when the server
		// cannot be reached.
		if (ftp == null || !ftp.testConnect())
			return isOk;

		// 打包出ZIP文件

		File file = excuteBacukup(backup);

		if (file == null)
			return isOk;

		// 上传FTP服务器

		String localPath = file.getPath();

		String fileName = file.getName();

		// The remote name matches the local one. The cached archive is deleted next, whether or
		// not the upload succeeded.
		isOk = ftp.uploadFile(localPath, backup.getFtpFilePath(), fileName);

		// 删除临时文件
		file.delete();

		return isOk;
	}

	/**
	 * 打包文件
	 * 
	 * @param backup
	 * @return
	 */
	private File excuteBacukup(Backup backup) {

		File file = null;

		String cachePath = getCachePath();

		String rootPath = backup.getRootPath();

		String zipFileName = getFileName(backup.getBackupType());

		// Example: cache path /tmp/cache and generated name N give /tmp/cache/N, the archive the
		// jar command writes.
		String zipFilePath = cachePath + File.separatorChar + zipFileName;

		// Running jar with -C rootPath and "." stores the contents of rootPath with paths relative
		// to it.
		boolean isok = excuteCMDJar(rootPath, zipFilePath);

		if (isok) {
			// The File is created only on success, so callers treat null as a failed pack.
			file = new File(zipFilePath);
		}

		return file;
	}

	/**
	 * 执行JAR打包命令
	 * 
	 * @return
	 */
	private boolean excuteCMDJar(String rootPath, String fileName) {

		// 与数据库备份共用的命令执行：参数数组，输出记入日志，退出码为0时成功
		return execBackupCommand(new String[] {"jar", "cvf", fileName, "-C", rootPath, "."});
	}
}
