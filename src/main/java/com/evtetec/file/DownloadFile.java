/*
 * Serves a stored attachment as a download. download reads id and an optional dbIdentifier from
 * the request context, loads the attachment record and its content through AttachmentUtil, and
 * picks the content stream by the record's save type. It then writes the download headers and the
 * stream into the context. The result is "success" or "error". Every error path sets a message on
 * the context first, and all but the never-uploaded case also log.
 */
package com.evtetec.file;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.AttachmentUtil;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Holds no instance state, so serialization has nothing to carry.
 */
public class DownloadFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DownloadFile.class);

	public String download() {
		Context context = ContextFactory.getContext();
		String id = context.getParameter("id");
		String dbIdentifier = context.getParameter("dbIdentifier");
		// A missing parameter and a blank one get separate log entries and messages.
		if (id == null) {
			logger
					.error("\u6CA1\u6709\u63D0\u4EA4\u9644\u4EF6\u4FE1"
							+ "\u606FID\u53C2\u6570\u3002Not submit the parameter: "
							+ "attachment id.");
			context
					.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A\u6CA1"
							+ "\u6709\u63D0\u4EA4\u9644\u4EF6\u4FE1\u606FID"
							+ "\u53C2\u6570\u3002\uFF08\u53C2"
							+ "\u6570\u540D\u79F0\uFF1Aid\uFF09");
			return "error";
		}
		// The trimmed id is used for the lookup and in every later message.
		id = id.trim();
		if (id.length() == 0) {
			logger.error("\u6CA1\u6709\u83B7\u5F97\u9644\u4EF6\u4FE1"
					+ "\u606FID\u503C\u3002Can't get the attachment id value.");
			context
					.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A\u6CA1"
							+ "\u6709\u83B7\u5F97\u9644\u4EF6\u4FE1\u606FID"
							+ "\u503C\u3002\uFF08\u53C2\u6570\u540D"
							+ "\u79F0\uFF1Aid\uFF09");
			return "error";
		}
		if (logger.isDebugEnabled()) {
			logger.debug("\uFF08\u53C2\u6570\u540D\uFF1A" + "id\uFF09"
					+ "\u9644\u4EF6\u4FE1\u606FID: " + id);
		}

		try {
			StorageAttachment sa = null;
			// A blank dbIdentifier is treated like a missing one and falls back to the
			// single-argument lookup.
			if (dbIdentifier != null && dbIdentifier.trim().length() != 0) {
				dbIdentifier = dbIdentifier.trim();
				sa = AttachmentUtil.getStorageAttachmentAndContent(id,
						dbIdentifier);
				if (logger.isDebugEnabled())
					logger
							.debug("\u4E0B\u8F7D\u5185\u5BB9\uFF0C"
									+ "\u4F7F\u7528\u6307\u5B9A\u7684\u6570"
									+ "\u636E\u5E93\u6807\u8BC6\u7B26\uFF1A"
									+ dbIdentifier);
			} else {
				sa = AttachmentUtil.getStorageAttachmentAndContent(id);
			}
			if (sa == null) {
				logger.error("\u6CA1\u6709\u5BF9\u5E94"
						+ "\u7684\u9644\u4EF6\u8BB0\u5F55\uFF08" + id
						+ "\uFF09Not exist attachment record, ID: " + id);
				context
						.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A\u6CA1"
								+ "\u6709\u5BF9\u5E94\u7684\u9644\u4EF6\u8BB0"
								+ "\u5F55\u3002");
				return "error";
			}
			StorageBlob sb = sa.getStorageBlob();
			String saveType = sa.getSaveType();
			InputStream inputStream = null;
			// Save types "0" and "1" both read the stream from the blob and differ only in how a
			// missing stream is reported; any other value, including null, is an error.
			if ("0".equals(saveType)) {
				inputStream = sb.getContent();
				if (inputStream == null) {
					logger
							.error("\u9644\u4EF6\u6587\u4EF6\u4E0D\u5B58\u5728\uFF08"
									+ id
									+ "\uFF09Not exist attachment file, ID: "
									+ id);
					context
							.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A"
									+ "\u9644\u4EF6\u6587\u4EF6\u4E0D"
									+ "\u5B58\u5728\u3002");
					return "error";
				}
			} else if ("1".equals(saveType)) {
				inputStream = sb.getContent();
				if (inputStream == null) {
					String tableName = sa.getTableName();
					String columnName = sa.getColumnName();
					String fileContentId = sa.getFileContentId();
					// No storage location recorded means nothing was ever uploaded
					if ((tableName == null || tableName.trim().length() == 0)
							&& (columnName == null || columnName.trim()
									.length() == 0)
							&& (fileContentId == null || fileContentId.trim()
									.length() == 0)) {
						// The only error path that sets a message without logging.
						context
								.setMessage("\u6240\u67E5\u770B"
										+ "\u7684\u9644\u4EF6\u6CA1\u6709\u4E0A"
										+ "\u4F20\u5185\u5BB9\u3002");
						return "error";
					}
					// At least one location field is set here but no stream came back, so this is
					// reported as a failure to fetch content.
					logger
							.error("\u83B7\u5F97\u9644\u4EF6"
									+ "\u5185\u5BB9\u65F6\u53D1\u751F\u5F02\u5E38"
									+ "\uFF08"
									+ id
									+ "\uFF09Occured exception when get attachment "
									+ "info & content, ID: " + id);
					context
							.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A"
									+ "\u83B7\u5F97\u9644\u4EF6\u5185\u5BB9"
									+ "\u65F6\u53D1\u751F\u5F02\u5E38\u3002");
					return "error";
				}
			} else {
				logger
						.error("\u672A\u77E5\u7684\u4FDD\u5B58"
								+ "\u7C7B\u578B\uFF08" + saveType
								+ "\uFF09Unknow save type, saveType: " + saveType);
				context
						.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A"
								+ "\u672A\u77E5\u7684\u4FDD\u5B58"
								+ "\u7C7B\u578B\u3002");
				return "error";
			}

			// The display name is encoded for the Content-Disposition header according to the
			// client's User-Agent.
			String fileName = sa.getFullViewFileName();
			String strUserAgent = context.getHeader("user-agent");
			String encodeFileName = encodeFileName(fileName, strUserAgent);
			context
					.setContentType("application/octet-stream; charset=UTF-8");
			context.addHeader("Content-Disposition", (new StringBuilder())
					.append("attachment; filename=\"").append(encodeFileName)
					.append("\"").toString());
			context.addHeader("Accept-ranges", "bytes");
			context.addHeader("Last-Modified", sa.getSaveTime());
			// The stream is handed to the context; this method does not close it.
			context.setResponseContent(inputStream);
			return "success";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger
					.error("\u8F6C\u6362\u6587\u4EF6\u540D"
							+ "\u7F16\u7801\u683C\u5F0F\u65F6\u4EA7\u751F\u5F02"
							+ "\u5E38\u3002Occured exception when convert "
							+ "the file-name's code-type.");
			context
					.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A\u8F6C"
							+ "\u6362\u6587\u4EF6\u540D\u7F16\u7801\u683C"
							+ "\u5F0F\u65F6\u4EA7\u751F\u5F02\u5E38\u3002");
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			logger
					.error("\u83B7\u5F97\u9644\u4EF6\u5185\u5BB9\u65F6\u4EA7\u751F\u5F02\u5E38"
							+ "\u3002Occured exception when get "
							+ "the attachment-content.");
			context
					.setMessage("\u5F02\u5E38\u4FE1\u606F\uFF1A\u83B7"
							+ "\u5F97\u9644\u4EF6\u5185\u5BB9\u65F6\u4EA7"
							+ "\u751F\u5F02\u5E38\u3002");
			return "error";
		}
	}

	/**
	 * With no or a blank User-Agent, the name's bytes in the platform default charset are reread
	 * as ISO-8859-1. Otherwise the agent is lowercased, so matching ignores case. Because the test
	 * is indexOf > 0, an agent that starts with the token does not match it.
	 */
	private String encodeFileName(String fileName, String strUserAgent)
			throws UnsupportedEncodingException {
		String encodeFileName;
		if (strUserAgent == null || strUserAgent.trim().length() <= 0) {
			encodeFileName = new String(fileName.getBytes(), "ISO-8859-1");
			logger.debug("Client browser's User-Agent is null.");
		} else {
			strUserAgent = strUserAgent.trim().toLowerCase();
			if (strUserAgent.indexOf("msie") > 0) {
				// URLEncoder turns spaces into "+", so they are changed to %20: "a b.txt" becomes
				// "a%20b.txt".
				encodeFileName = URLEncoder.encode(fileName, "UTF-8");
				encodeFileName = encodeFileName.replace("+", "%20");
			} else if (strUserAgent.indexOf("firefox") > 0) {
				// UTF-8 bytes are reread as ISO-8859-1, one char per byte; the fallback branch
				// does the same and also logs the agent.
				encodeFileName = new String(fileName.getBytes("UTF-8"),
						"ISO-8859-1");
			} else {
				encodeFileName = new String(fileName.getBytes("UTF-8"),
						"ISO-8859-1");
				logger.debug((new StringBuilder()).append(
						"Client browser's User-Agent: ").append(strUserAgent)
						.toString());
			}
		}
		return encodeFileName;
	}
}
