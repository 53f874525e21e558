/*
 * Answers progress polls for a task identified by a function type and a session ID, replying with
 * JSON-style text built from the matching ProgressInfo. doPost, which GET also uses, looks the
 * entry up through ProgressInfoUtil. It then aborts the entry, reports it, or reports it as
 * finished and removes it once progress reaches the total. When no entry exists, a request marked
 * fresh gets an empty reply and any other request gets a fixed finished reply.
 */
package com.evtetec.components.progress;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 进度条服务处理。
 * 
 */
public class ProgressInfoServlet extends HttpServlet {

	/**
	 * 生成的序列化ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 日志记录器
	 */
	private static Logger LOGGER = Logger.getLogger(ProgressInfoServlet.class);

	/**
	 * 请求行为参数内容：行为。
	 */
	private static final String KEY_ACTION = "action";

	/**
	 * 请求行为参数内容：中止。
	 */
	private static final String KEY_ACTION_ABORT = "abort";

	/**
	 * 空字符
	 */
	private static final String EMPTY_MESSAGE = "";

	/**
	 * 类型键名称
	 */
	private String keyFunctionType = "functionType";

	/**
	 * 会话ID键名称
	 */
	private String keySessionId = "sessionId";

	/**
	 * 是否为新的请求键名称
	 */
	private String keyFreshRequest = "isFreshRequest";

	/**
	 * 是新的请求的标识键值
	 */
	private String freshRequestValue = "true";

	/**
	 * Post方式处理请求
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            应答对象
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {

		// Without a function type there is nothing to look up, so the reply is an empty body.
		String functionType = request.getParameter(keyFunctionType);
		if (functionType == null || functionType.trim().length() == 0) {
			responseContent(response, EMPTY_MESSAGE);
			return;
		}

		// A session ID sent as a parameter takes precedence over the caller's own session, and
		// request.getSession() creates a session when none exists yet.
		String sessionId = request.getParameter(keySessionId);
		if (sessionId == null || sessionId.trim().length() == 0) {
			HttpSession session = request.getSession();
			sessionId = session.getId();
		}

		ProgressInfo progressInfo = ProgressInfoUtil.getProgressInfo(sessionId, functionType);
		if (progressInfo != null) {

			String action = request.getParameter(KEY_ACTION);
			if (action != null) {
				action = action.trim();
			}
			// Abort sets the flag the running task can read through isAborted, replies with an
			// empty body and removes the entry, so later polls take the no-entry path.
			if (KEY_ACTION_ABORT.equals(action)) {
				progressInfo.setAborted(true);
				responseContent(response, EMPTY_MESSAGE);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("中止进度任务，functionType: " + functionType);
				}
				ProgressInfoUtil.removeProgressInfo(sessionId, functionType);

				return;
			}

			// Only polls that report progress are counted; abort requests are not.
			progressInfo.increaseRequestTimes();
			int totalProgress = progressInfo.getTotalProgress();
			int progress = progressInfo.getProgress();

			// Progress below the total is reported, and the entry is kept for later polls.
			if (progress < totalProgress) {
				String msg = getProgressInfo(progressInfo);
				responseContent(response, msg);
			} else {
				// Progress above the total is pulled back to it, e.g. progress 12 with total 10 is
				// reported as 10 of 10, and the entry is removed after this final report.
				progressInfo.setProgress(progressInfo.getTotalProgress());

				String msg = getProgressInfo(progressInfo);
				responseContent(response, msg);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("清除进度信息，functionType: " + functionType);
				}
				ProgressInfoUtil.removeProgressInfo(sessionId,functionType);

			}
		} else {
			String isFreshRequest = request.getParameter(keyFreshRequest);
			// Calling equals on the constant makes a missing parameter count as not fresh. A fresh
			// request whose entry is not registered yet gets an empty body, and nothing is
			// removed.
			if (freshRequestValue.equals(isFreshRequest)) {
				responseContent(response, EMPTY_MESSAGE);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("新的进度信息请求，functionType: " + functionType);
				}
				return;
			}

			// A poll that is not fresh and has no entry gets the fixed completed reply, and
			// removeProgressInfo is still called for the same keys.
			String msg = getProgressInfo(null);
			responseContent(response, msg);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("清除进度信息，functionType: " + functionType);
			}

			ProgressInfoUtil.removeProgressInfo(sessionId, functionType);

		}
	}

	/**
	 * GET方式处理请求
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            应答对象
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		this.doPost(request, response);
	}

	
		/**
		 * Tokens for the hand-built reply. A double quote inside a text value is replaced with the
		 * HTML entity held in quot.
		 */
		private String QUOTATION = "\"";

		private String quot = "&quot;";

		private String BRACKET_LT = "{";

		private String BRACKET_RT = "}";
		private String COMMA = ",";
		private String COLON = ":";

		private String KEY_TOTAL_PROGRESS = "totalProgress";
		private String KEY_PROGRESS = "progress";
		private String KEY_PROGRESS_TEXT = "progressText";
		private String KEY_REQUEST_TIMES = "requestTimes";
		private String KEY_START_MILLIS = "startMillis";
		private String KEY_COST_TIME = "costTime";
		
	/**
	 * Fixed reply for a missing entry, showing progress 100 of 100 with zero counts and times; it
	 * contains non-ASCII text, so getProgressInfo passes it through convertToUTF8 before it is
	 * written.
	 */
	private String DIRECT_RESPONSE_CONTENTS = "{'totalProgress':100,'progress':100,'progressText':'完成','requestTimes':0,'startMillis':0,'costTime':0}";

	/**
	 * 格式化进度信息
	 * 
	 * @param progressInfo
	 *            进度信息
	 * @return 进度信息
	 */
	private String getProgressInfo(ProgressInfo progressInfo) {
		if (progressInfo == null) {
			return ProgressInfo.convertToUTF8(DIRECT_RESPONSE_CONTENTS);
		}

		// Fields are appended in a fixed order after the opening brace: totalProgress, progress,
		// progressText, requestTimes, startMillis and costTime. Numbers are unquoted and only the
		// text is quoted. The text was already converted when it was set, so it is not converted
		// again here.
		StringBuffer sbResponseMsg = new StringBuffer();
		sbResponseMsg.append(BRACKET_LT);
		int totalProgress = progressInfo.getTotalProgress();
		int progress = progressInfo.getProgress();
		String progressText = progressInfo.getProgressText();

		int requestTimes = progressInfo.getRequestTimes();
		long startMillis = progressInfo.getStartMillis();
		long costTime = progressInfo.getCostMillis();

		appendMsg(sbResponseMsg, KEY_TOTAL_PROGRESS, totalProgress);
		appendMsg(sbResponseMsg, KEY_PROGRESS, progress);
		appendMsg(sbResponseMsg, KEY_PROGRESS_TEXT, progressText);
		appendMsg(sbResponseMsg, KEY_REQUEST_TIMES, requestTimes);
		appendMsg(sbResponseMsg, KEY_START_MILLIS, startMillis);
		appendMsg(sbResponseMsg, KEY_COST_TIME, costTime);

		sbResponseMsg.append(BRACKET_RT);

		return sbResponseMsg.toString();
	}

	/**
	 * 附加字段
	 * 
	 * @param sbResponseMsg
	 *            容器
	 * @param key
	 *            字段键
	 * @param msg
	 *            字段值
	 */
	private void appendMsg(StringBuffer sbResponseMsg, String key, String msg) {
		// Only a non-blank value that contains a double quote is rewritten, e.g. say "hi" becomes
		// say &quot;hi&quot;; a null value is appended as the text null inside quotes.
		if (msg != null && msg.trim().length() > 0 && msg.indexOf(QUOTATION) >= 0) {
			msg = msg.replaceAll(QUOTATION, quot);
		}
		// Before the first field the buffer holds only the opening brace, so a length above 1
		// means a field is already present and a comma is needed.
		if (sbResponseMsg.length() > 1) {
			sbResponseMsg.append(COMMA);// 不是JSON第一位
		}

		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(key);
		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(COLON);

		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(msg);
		sbResponseMsg.append(QUOTATION);
	}

	/**
	 * 附加字段
	 * 
	 * @param sbResponseMsg
	 *            容器
	 * @param key
	 *            字段名
	 * @param msg
	 *            字段值
	 */
	private void appendMsg(StringBuffer sbResponseMsg, String key, int msg) {
		// Numeric values are written without quotes, and the comma rule is the same as in the text
		// version.
		if (sbResponseMsg.length() > 1) {
			sbResponseMsg.append(COMMA);// 不是JSON第一位
		}

		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(key);
		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(COLON);

		sbResponseMsg.append(msg);
	}

	/**
	 * 附加字段
	 * 
	 * @param sbResponseMsg
	 *            容器
	 * @param key
	 *            字段名
	 * @param msg
	 *            字段值
	 */
	private void appendMsg(StringBuffer sbResponseMsg, String key, long msg) {
		// Same as the int version; it is used for the start time and the elapsed milliseconds.
		if (sbResponseMsg.length() > 1) {
			sbResponseMsg.append(COMMA);// 不是JSON第一位
		}

		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(key);
		sbResponseMsg.append(QUOTATION);
		sbResponseMsg.append(COLON);

		sbResponseMsg.append(msg);
	}

	/**
	 * 响应内容
	 * 
	 * @param response
	 *            响应对象
	 * @param msg
	 *            响应内容
	 */
	private void responseContent(HttpServletResponse response, String msg) {
		// The writer is closed after each reply, so each request gets a single body; any failure
		// is only printed, and no error status is sent.
		try {
			Writer writer = response.getWriter();
			writer.write(msg);
			writer.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
