/*
 * Recursively walks a directory and writes each regular file into one ZIP stream, building entry
 * names from the chain of subdirectory names joined by slashes. Empty directories produce no
 * entry. Failures are logged and reported as false rather than thrown.
 */
package com.evtetec.components.xbackup.appfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 把一个目录下的全部文件(含子目录)压缩成一个ZIP文件, 条目名为相对该目录的路径。
 */
public class CodrpZip {

	private static Logger logger = Logger.getLogger(CodrpZip.class);

	public CodrpZip() {
	}

	/**
	 * 压缩目录
	 * 
	 * @param zipFilePath
	 *            生成的ZIP文件
	 * @param srcDirPath
	 *            要压缩的目录
	 * @return 成功:true 失败false
	 */
	public boolean doZip(String zipFilePath, String srcDirPath) {
		File srcDir = new File(srcDirPath);
		File zipFile = new File(zipFilePath);
		if (!srcDir.isDirectory()) {
			logger.error("压缩目录不存在: " + srcDirPath);
			return false;
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// Starts with an empty prefix so top-level files sit at the archive root; the absolute
			// zip path lets the walk skip the archive if it is written inside the source
			// directory.
			zipDir(zos, srcDir, "", zipFile.getAbsoluteFile());
			return true;
		} catch (IOException e) {
			logger.error("压缩失败: " + zipFilePath, e);
			// try-with-resources has already closed the stream by the time the catch runs, so the
			// partial archive can be deleted here.
			zipFile.delete();
			return false;
		}
	}

	private void zipDir(ZipOutputStream zos, File dir, String prefix, File zipFile) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null when the path can't be listed, and that directory is then skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				zipDir(zos, f, prefix + f.getName() + "/", zipFile);
			} else if (!f.getAbsoluteFile().equals(zipFile)) {
				zos.putNextEntry(new ZipEntry(prefix + f.getName()));
				try (FileInputStream in = new FileInputStream(f)) {
					in.transferTo(zos);
				}
				zos.closeEntry();
			}
		}
	}
}
