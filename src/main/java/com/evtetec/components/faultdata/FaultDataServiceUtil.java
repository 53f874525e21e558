/*
 * Holds the data directory and MD5Service shared with the servlet and offers static lookups and
 * deletes of a user's data file outside an HTTP request. Both public methods resolve the user file
 * the same way the servlet does, as the encrypted user ID plus ".xml" in the shared directory, so
 * they work on the same files. setFaultDataDir must have been called with a non-null directory
 * first, because encrypt relies on the MD5Service it creates.
 */
package com.evtetec.components.faultdata;

import com.evtetec.util.encrypt.MD5Service;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户操作行为数据处理工具。
 *
 */
public class FaultDataServiceUtil {

	/**
	 * 日志记录器。
	 */
	private static final Logger LOGGER = Logger.getLogger(FaultDataServiceUtil.class);

	/**
	 * MD5处理对象。
	 */
	private static MD5Service md5Service;

	/**
	 * 用户数据目录对象。
	 */
	private static File fileDataDir;

	/**
	 * 私有构造方法。
	 */
	private FaultDataServiceUtil() {
	}

	/**
	 * 设置数据保存目录。
	 * 
	 * @param fileDataDir
	 *            数据保存目录对象
	 */
	static void setFaultDataDir(File fileDataDir) {
		// A null directory also drops the MD5Service, so encrypt works only while a directory is
		// set.
		FaultDataServiceUtil.fileDataDir = fileDataDir;
		if (fileDataDir != null) {
			md5Service = new MD5Service("");
		} else {
			md5Service = null;

		}
	}

	/**
	 * 查询指定用户的错误数据。
	 * 
	 * @param userId
	 *            用户唯一标识
	 * @return 用户的错误数据。<br>
	 *         若操作失败，则返回null。
	 */
	public static List searchDatas(String userId) {
		if (userId == null || userId.trim().length() == 0) {
			LOGGER.error("用户ID为null或空。");
			return null;
		}

		File userFile = getUserFile(userId);

		FaultDataServiceSearcher service = new FaultDataServiceSearcher();

		// A null list means the search failed; the searcher's data then holds the error text,
		// which is logged before the null is passed on to the caller.
		List lstDatas = service.execute(userFile);
		if (lstDatas == null) {
			LOGGER.error(service.getData());
		}

		return lstDatas;
	}

	/**
	 * 删除用户指定URL地址的数据。
	 * 
	 * @param userId
	 *            用户唯一标识
	 * @param url
	 *            请求URL地址
	 * @return 处理结果内容。
	 *         <p>
	 *         内容：[0]处理结果代码，[1]结果数据
	 *         </p>
	 *         <p>
	 *         有效取值：<br>
	 *         [0]代码：OK、ERROR；<br>
	 *         [1]数据：<br>
	 *         OK时为空内容；<br>
	 *         ERROR时为错误信息。
	 *         </p>
	 */
	public static String[] deleteData(String userId, String url) {
		if (userId == null || userId.trim().length() == 0) {
			return getResultContent(FaultDataService.RESULT_CODE_ERROR, "用户ID为null或空。");
		} else if (url == null || url.trim().length() == 0) {
			return getResultContent(FaultDataService.RESULT_CODE_ERROR, "URL地址为null或空。");
		}

		File userFile = getUserFile(userId);

		String[] rs;
		// A user with no file has nothing to delete, so OK with empty data is returned without
		// running the deleter.
		if (userFile.exists()) {

			FaultDataService service = new FaultDataServiceDeleter();
			service.execute(userFile, url);

			rs = getResultContent(service.getResultCode(), service.getData());
		} else {
			rs = getResultContent(FaultDataService.RESULT_CODE_OK, "");
		}

		return rs;
	}

	/**
	 * 获取指定用户的错误数据文件对象。
	 * 
	 * @param userId
	 *            用户唯一标识
	 * @return 指定用户的错误数据文件对象。
	 */
	private static File getUserFile(String userId) {
		String encryptUserId = encrypt(userId);
		return new File(fileDataDir, encryptUserId + ".xml");
	}

	/**
	 * 获取固定格式的结果内容数组。
	 * 
	 * @param resultCode
	 *            处理结果代码
	 * @param data
	 *            处理结果数据
	 * @return 固定格式的结果内容数组。
	 */
	private static String[] getResultContent(String resultCode, String data) {
		return new String[] { resultCode, data };
	}

	/**
	 * 对指定内容进行指定编码加密处理。
	 * 
	 * @param str
	 *            需要进行加密的内容
	 * @return 加密结果
	 */
	static String encrypt(String str) {
		String key;
		// The key moves the first three characters to the end, e.g. "user01" gives "r01" + "use" =
		// "r01use", while an ID of three characters or fewer is used as its own key.
		if (str.length() > 3) {
			key = str.substring(3) + str.substring(0, 3);
		} else {
			key = str;
		}
		return md5Service.getEncrypt(str, key);
	}

}
