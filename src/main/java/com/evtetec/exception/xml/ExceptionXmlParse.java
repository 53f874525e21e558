/*
 * Loads error-page definitions from an XML file with dom4j into a map keyed by error code, and
 * serves lookups from that map through one instance created when the class loads. parse must run
 * before getErrorBean, because the map stays null until then and a lookup would throw
 * NullPointerException. Each parse call replaces the whole map. Every failure path leaves an empty
 * map and returns false.
 */
package com.evtetec.exception.xml;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExceptionXmlParse {
	private static Logger LOGGER = Logger.getLogger(ExceptionXmlParse.class);
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static ExceptionXmlParse parser = new ExceptionXmlParse();
	/**
	 * Maps the trimmed error-code text to its ErrorBean; null until the first parse call.
	 */
	private Map mapErrorCodeInfos;

	private ExceptionXmlParse() {
	}

	public static ExceptionXmlParse getInstance() {
		return parser;
	}

	/**
	 * A directory path is resolved to the exception.xml inside it; returns false when the file is
	 * missing, unreadable or has no error-page elements, otherwise true.
	 */
	public boolean parse(String xmlFilePath) {
		Document document = null;
		try {
			File xmlFile = new File(xmlFilePath);
			if (xmlFile.isDirectory())
				xmlFile = new File(xmlFile, "exception.xml");
			if (!xmlFile.exists()) {
				mapErrorCodeInfos = new HashMap(0);
				// This exception is caught just below, so the caller sees false rather than an
				// exception.
				throw new FileNotFoundException((new StringBuilder(
						"\u4E0D\u5B58\u5728\u7684\u9519\u8BEF\u4EE3\u7801\u914D\u7F6E\u6587\u4EF6\uFF1A"))
						.append(xmlFilePath).toString());
			}
			SAXReader reader = new SAXReader();
			document = reader.read(xmlFile);
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// document is still null after a missing or unparsable file; resetting the map keeps codes
		// from an earlier parse from resolving.
		if (document == null) {
			mapErrorCodeInfos = new HashMap(0);
			return false;
		}
		Element rootElement = document.getRootElement();
		// Only direct children of the root element named error-page are read.
		List lstErrorPages = rootElement.elements("error-page");
		if (lstErrorPages == null || lstErrorPages.isEmpty()) {
			mapErrorCodeInfos = new HashMap(0);
			if (LOGGER.isDebugEnabled())
				LOGGER
						.debug("\u6CA1\u6709\u914D\u7F6E\u9519\u8BEF\u4EE3\u7801\u53CA\u9519\u8BEF\u4FE1\u606F\u3002");
			return false;
		}
		mapErrorCodeInfos = new HashMap(lstErrorPages.size());
		String keyErrorCode = "error-code";
		String keyErrorName = "error-name";
		String keyErrorString = "error-string";
		String keyLocation = "location";
		int repeatErrorCodeNumber = 0;
		StringBuffer sbRepeatErrorCodes = new StringBuffer();
		for (int i = 0; i < lstErrorPages.size(); i++) {
			Element errorPage = (Element) lstErrorPages.get(i);
			Element ec = errorPage.element(keyErrorCode);
			Element en = errorPage.element(keyErrorName);
			Element es = errorPage.element(keyErrorString);
			Element el = errorPage.element(keyLocation);
			// error-code and error-name are required; error-string and location are optional and
			// stay null when absent.
			if (ec == null || en == null)
				continue;
			String errorCode = ec.getTextTrim();
			String errorName = en.getTextTrim();
			String errorString = es != null ? es.getTextTrim() : null;
			String location = el != null ? el.getTextTrim() : null;
			// getTextTrim already trims, so this skips entries whose code or name is blank.
			if (errorCode == null || errorCode.trim().length() == 0
					|| errorName == null || errorName.trim().length() == 0)
				continue;
			errorCode = errorCode.trim();
			errorName = errorName.trim();
			// A repeated error code is recorded for the warning; the later entry wins
			if (mapErrorCodeInfos.containsKey(errorCode)) {
				// Builds a comma-separated list with one entry per repeat: a code seen three times
				// adds two entries and raises the count to 2.
				if (sbRepeatErrorCodes.length() > 0)
					sbRepeatErrorCodes.append(", ");
				sbRepeatErrorCodes.append(errorCode);
				repeatErrorCodeNumber++;
			}
			ErrorBean bean = new ErrorBean();
			bean.setErrorCode(errorCode);
			bean.setErrorName(errorName);
			bean.setErrorString(errorString);
			bean.setLocation(location);
			mapErrorCodeInfos.put(errorCode, bean);
		}

		// One error-level log after the loop, worded differently for one repeat and for several.
		if (repeatErrorCodeNumber > 0) {
			StringBuffer sbMsg = new StringBuffer();
			if (repeatErrorCodeNumber > 1) {
				String errorCodes = sbRepeatErrorCodes.toString();
				sbMsg.append("\u5171\u6709");
				sbMsg.append(repeatErrorCodeNumber);
				sbMsg
						.append("\u4E2A\u9519\u8BEF\u4EE3\u7801\u91CD\u590D\uFF1A ");
				sbMsg.append(errorCodes);
			} else {
				String errorCode = sbRepeatErrorCodes.toString();
				sbMsg
						.append("\u9519\u8BEF\u4EE3\u7801\u91CD\u590D\uFF1A ");
				sbMsg.append(errorCode);
			}
			sbMsg
					.append(" [\u6CE8\u610F\uFF1A\u91CD\u590D\u7684\u9519\u8BEF\u4EE3\u7801\u914D\u7F6E\u4FE1\u606F\u5C06\u88AB\u540E\u9762\u7684\u914D\u7F6E\u4FE1\u606F\u8986\u76D6]");
			LOGGER.error(sbMsg.toString());
		}
		// Still true when every error-page was skipped and the map is empty.
		return true;
	}

	/**
	 * Returns null and logs an error for an unknown code; a call before any parse throws
	 * NullPointerException.
	 */
	public ErrorBean getErrorBean(String errorCode) {
		Object obj = mapErrorCodeInfos.get(errorCode);
		if (obj != null) {
			return (ErrorBean) obj;
		} else {
			LOGGER
					.error((new StringBuilder(
							"\u6CA1\u6709\u9519\u8BEF\u4EE3\u7801 "))
							.append(errorCode)
							.append(
									" \u5BF9\u5E94\u7684\u9519\u8BEF\u4FE1\u606F\u5BF9\u8C61")
							.toString());
			return null;
		}
	}

	/**
	 * Parses a fixed path and looks up code "404", writing both results at debug level.
	 */
	public static void main(String args[]) {
		String xmlFilePath = "G:/hshz_project/hzoa-framework-2.x/WebContent/WEB-INF/exception.xml";
		ExceptionXmlParse parser = getInstance();
		boolean isOk = parser.parse(xmlFilePath);
		LOGGER.debug((new StringBuilder(
				"\u89E3\u6790\u7ED3\u679C\uFF1A")).append(isOk));
		String errorCode = "404";
		ErrorBean eb = parser.getErrorBean(errorCode);
		if (eb != null) {
			String errorString = eb.getErrorString();
			LOGGER.debug((new StringBuilder()).append(errorCode).append(" : ")
					.append(errorString));
		}
	}
}
