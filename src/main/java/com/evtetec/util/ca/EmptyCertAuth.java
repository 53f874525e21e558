/*
 * Implements CertAuth as a pass-through that signs, checks and encrypts nothing. Each method only
 * writes a debug entry when debug logging is enabled. It then returns its input unchanged, returns
 * true from the two verify methods, or returns nothing. No state is kept, so calls may come in any
 * order.
 */
package com.evtetec.util.ca;

import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CA接口的“空”实现，即没有有效实现，仅仅输出调试信息。
 *
 */
class EmptyCertAuth implements CertAuth {

	private static final Logger logger = Logger.getLogger(EmptyCertAuth.class);

	private static final long serialVersionUID = 1L;

	public EmptyCertAuth() {
		if (logger.isDebugEnabled()) {
			logger.debug("使用默认的CA接口“空”实现类");
		}
	}

	public void signData(Map contentlhm, Map mapSql) {
		if (logger.isDebugEnabled()) {
			logger.debug("签名数据");
		}
	}

	public boolean verifyData(String objectId, String filedName,
			String filedValue) {

		if (logger.isDebugEnabled()) {
			logger.debug("验证签名数据");
		}
		// Any signature check passes, whatever object id, field name or value is given.
		return true;
	}

	public String encryptData(String data) {
		if (logger.isDebugEnabled()) {
			logger.debug("加密普通数据");
		}
		// The text comes back as-is, so a later decryptData call gets the same string back.
		return data;
	}

	public String decryptData(String data) {
		if (logger.isDebugEnabled()) {
			logger.debug("解密普通数据");
		}
		return data;
	}

	public void signFile(String id) {
		if (logger.isDebugEnabled()) {
			logger.debug("签名正文");
		}
	}

	public void signFile(String attachmentId, Map sqllhm) {
		if (logger.isDebugEnabled()) {
			logger.debug("签名附件");
		}
	}

	public boolean verifyFile(String attachmentId) {
		if (logger.isDebugEnabled()) {
			logger.debug("验证签名附件");
		}
		return true;

	}

	public void encryptFile(String attachmentId) {
		if (logger.isDebugEnabled()) {
			logger.debug("附件加密");
		}
	}

	public InputStream decryptFile(InputStream inputStream) {
		if (logger.isDebugEnabled()) {
			logger.debug("附件解密");
		}
		// The same stream is handed back unread, and the caller still has to close it.
		return inputStream;
	}

}
