/*
 * Reads action configuration XML into a map of action definitions and a map of global results,
 * then publishes them; the input is one file or every file matching a wildcard in the last path
 * segment. parse(String, boolean) resolves the file list and calls parseConfigFile once per file.
 * Each file's findings go into shared maps passed down, including several error maps keyed by
 * file, action or result name. After all files are read, those error maps are turned into one
 * numbered message, and nothing is published if that message is non-empty. Otherwise
 * ConfigActionsImpl is filled and the ActionObjectFactory observer registered by the constructor
 * is notified. A reload repeats the last accepted path and is refused unless the configuration
 * reports develop run mode.
 */
package com.evtetec.config.parse;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.ActionInfo;
import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.config.action.AttachmentInfo;
import com.evtetec.config.action.ResultInfo;
import com.evtetec.config.action.impl.ActionInfoImpl;
import com.evtetec.config.action.impl.ActionLogInfoImpl;
import com.evtetec.config.action.impl.AttachmentInfoImpl;
import com.evtetec.config.action.impl.ConfigActionInfoImpl;
import com.evtetec.config.action.impl.ConfigActionsImpl;
import com.evtetec.config.action.impl.ResultInfoImpl;
import com.evtetec.config.action.impl.ValidationInfoImpl;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.core.actionprocessor.ActionObjectFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.filter.FileNameFilter;
import com.evtetec.util.LanguageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * horizon Action 配置文件解析工具（The configuration file resolution for horizon using Action）
 * 的实现类，负责对 Action 配置文件的解析。
 * 其中相关配置信息的进一步处理工作，在 {@link ActionObjectFactory}
 * 类中实现。
 */
public class ConfigActionParser extends Observable implements ConfigInfoParser {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the path and reload errors and to gate debug console output; the parsed values
	 * themselves are printed to System.out.
	 */
	private static Logger logger = Logger.getLogger(ConfigActionParser.class);

	/**
	 * Eagerly created single instance returned by getInstance; creating it registers one
	 * ActionObjectFactory observer, so every successful parse through this instance notifies that
	 * factory.
	 */
	private static ConfigActionParser configParser = new ConfigActionParser();

	/**
	 * Path most recently accepted by parse(String, boolean); it is stored after the separator
	 * check but before any file is read, so a later read failure still leaves it here for
	 * getParsedPath and reloadConfigInfo.
	 */
	private String configXmlFilePath;

	/**
	 * Private so callers go through getInstance; the observer added here receives the
	 * ConfigActionsImpl published at the end of a successful parse.
	 */
	private ConfigActionParser() {

		// 为 Observable 增加一个观察者 - ActionObjectFactory
		super.addObserver(new ActionObjectFactory());
	}

	/**
	 * Returns the shared instance, typed as the ConfigInfoParser interface.
	 */
	public static ConfigInfoParser getInstance() {

		return configParser;
	}

	/**
	 * First-time load: delegates with reload mode off, so the develop run mode check does not
	 * apply.
	 */
	public boolean parse(String configXmlFilePath)
			throws ConfigurationException {

		return parse(configXmlFilePath, Boolean.FALSE.booleanValue());
	}

	/**
	 * Re-reads the stored path with reload mode on; the stored path is null until a parse has
	 * accepted one, and it goes through the same null-or-empty check as a caller's path.
	 */
	public boolean reloadConfigInfo() throws ConfigurationException {

		return parse(this.configXmlFilePath, Boolean.TRUE.booleanValue());
	}

	/**
	 * Returns the last accepted path, even if reading its files failed afterwards.
	 */
	public String getParsedPath() {

		return this.configXmlFilePath;
	}

	/**
	 * 解析业务逻辑处理类的配置文件。
	 * 
	 * @param configXmlFilePath
	 *            Action 配置文件路径。
	 * @param isReload
	 *            标记是否为重新加载模式。
	 * @return 当成功解析了 Action 的配置文件之后，返回 <code>true</code>。
	 * @throws ConfigurationException
	 *             如果配置文件路径非法，将抛出该异常。
	 */
	private boolean parse(String configXmlFilePath, boolean isReload)
			throws ConfigurationException {

		// This check and the separator check below are the ones that raise ConfigurationException
		// to the caller; every failure inside the later try block ends as a false return instead.
		if (XmlParserUtil.isNullOrEmpty(configXmlFilePath)) {
			logger
					.error("[com.evtetec.config.parse.ConfigActionParser][parse(String, boolean)][ERROR] 非法的Action配置文件路径(Invalid path of action config file): null or empty.");
			throw new ConfigurationException(
					"Invalid parameter, prefixConfigActionFilePath: ", configXmlFilePath);
		}

		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		// Reload permission comes from the configuration's develop run mode flag; a first-time
		// parse ignores it.
		boolean isCanReloadConfigurationInfo = configInfo.isDevelopRunMode();

		// 当不允许重新装载配置信息时
		if (isReload && isCanReloadConfigurationInfo == Boolean.FALSE.booleanValue()) {

			logger
					.error("[com.evtetec.config.parse.ConfigActionParser][parse(String, boolean)][WARN] 当前的运行模式不允许重新加载配置信息。\rThe current run-mode doesn't allowable to reload the configuration informations.");
			// The refusal happens before the path is validated or stored, so configXmlFilePath
			// keeps its previous value.
			return Boolean.FALSE;
		}

		// Trimmed first so that surrounding whitespace neither affects the separator search nor
		// ends up in the stored path.
		configXmlFilePath = configXmlFilePath.trim();
		// The path must contain the platform separator; the part before the last separator is the
		// directory and the part after it is a file name or wildcard pattern. With separator "/",
		// "conf/action-*.xml" splits into directory "conf" and pattern "action-*.xml", while a
		// bare "action.xml" is rejected.
		int position = configXmlFilePath.lastIndexOf(File.separator);
		if (position == -1) {
			logger
					.error("[com.evtetec.config.parse.ConfigActionParser][parse(String, boolean)][ERROR] 非法的Action配置文件路径，没有斜杠(Invalid path of action config file): "
							+ configXmlFilePath);
			throw new ConfigurationException("Invalid path of action config file: ",
					configXmlFilePath);
		}

		this.configXmlFilePath = configXmlFilePath;

		try {

			// 初始化配置信息
			String fileDirPath = configXmlFilePath.substring(0, position);
			File fileDir = new File(fileDirPath);
			File[] xmlFileNames = null;

			// 当文件目录存在时
			if (fileDir.isDirectory()) {

				// Wildcards are looked for only in this last segment; the directory part is always
				// taken literally.
				String fileNameSuffix = configXmlFilePath.substring(position + 1,
						configXmlFilePath.length());

				int posStar = fileNameSuffix.indexOf("*"); // 通配符的判断
				int posQustion = fileNameSuffix.indexOf("?"); // 通配符的判断
				// Without '*' or '?' the name is a single file that must exist as a regular file;
				// otherwise FileNotFoundException is thrown, caught below, and turned into a false
				// return.
				if (posStar == -1 && posQustion == -1) {

					File file = new File(configXmlFilePath);
					if (!file.isFile()) {
						throw new FileNotFoundException(
								"[CoDRP] Not existed action configuration file: "
										+ fileDirPath);
					}
					xmlFileNames = new File[] { file };

				} else {

					// Pattern case: the directory entries accepted by a FileNameFilter built from
					// the pattern. File.listFiles returns null on an I/O error and gives no
					// ordering guarantee, and the order matters later because the first file to
					// define a global result keeps it.
					xmlFileNames = fileDir.listFiles(new FileNameFilter(fileNameSuffix));
				}
			}
			// 文件目录不存在时，直接按完整路径处理
			else {

				// When the directory part is not an existing directory, the whole path is still
				// tried as one file, and any read failure surfaces from SAXReader in
				// parseConfigFile.
				xmlFileNames = new File[] { new File(configXmlFilePath) };
			}

			// 当文件目录不存在、没有文件或者不存在时
			if (xmlFileNames == null || xmlFileNames.length == 0) {
				// Covers a pattern that matches nothing and a null listing; the message names the
				// directory, not the pattern.
				throw new FileNotFoundException(
						"[CoDRP] Not existed action configuration file: " + fileDirPath);
			}

			// 配置的 Action 信息
			Map mapConfigActionInfos = new HashMap();

			// 全局的结果配置信息
			Map mapGlobalResults = new HashMap();

			// 跨文件的 global-result 重复信息
			Map mapGlobalResultNameRepeatInMultiFileError = new LinkedHashMap();

			// 跨文件的 Action 名称重复信息
			Map mapActionNameRepeatInMultiFileError = new LinkedHashMap();

			// 单文件的 Action 名称重复信息
			Map mapActionNameRepeatInSingleFileError = new LinkedHashMap();

			// 单文件的 global-resultPage name 重复信息
			Map mapGlobalResultNameRepeatInSingleFileError = new LinkedHashMap();

			// 下面是单文件的参数验证错误
			Map mapActionValidationNameRepeatError = new LinkedHashMap();

			// action 附件错误信息
			Map mapActionAttachmentError = new LinkedHashMap();

			// action 的日志错误信息
			Map mapActionLogRepeatError = new LinkedHashMap();

			// action 的 result 错误信息
			Map mapActionResultNameRepeatError = new LinkedHashMap();

			// Read once and passed to every parseConfigFile call, where it controls the console
			// dump of parsed values.
			boolean isShowConfigInfo = configInfo.isShowConfigInfo();

			int len = xmlFileNames.length;

			// Files are parsed in array order into the shared maps. An exception from any file
			// leaves the loop at once, so later files are not read and nothing is published.
			for (int i = 0; i < len; i++) {

				parseConfigFile(mapConfigActionInfos, mapGlobalResults, xmlFileNames[i], isShowConfigInfo,
						mapGlobalResultNameRepeatInMultiFileError, mapGlobalResultNameRepeatInSingleFileError,
						mapActionNameRepeatInMultiFileError, mapActionNameRepeatInSingleFileError,
						mapActionValidationNameRepeatError, mapActionAttachmentError, mapActionLogRepeatError,
						mapActionResultNameRepeatError);
			}

			// idx is the running number of top-level error entries; each block below increments
			// it, and the putErrorMessage helpers return the updated value. Example: a cross-file
			// global result clash, a cross-file action clash and missing global results give
			// entries "1.", "2." and "3.".
			int idx = 0;
			StringBuffer sbErrorMessage = new StringBuffer();
			// This map is non-empty whenever any global result was seen, since every name gets a
			// file set; the helper reports only names whose set holds two or more files.
			if (mapGlobalResultNameRepeatInMultiFileError.size() > 0) {
				String mainErrorMessage = getLanguageInfo("horizon.config.actionparser.DuplicatedTag_global-results_result");

				idx = putErrorMessage(idx, sbErrorMessage, mapGlobalResultNameRepeatInMultiFileError, mainErrorMessage);
			}

			// One numbered entry per file that has in-file duplicate global result names;
			// parseConfigFile has already joined the names with commas.
			if (mapGlobalResultNameRepeatInSingleFileError.size() > 0) {

				String msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttribute_global-results_result.name");

				Iterator it = mapGlobalResultNameRepeatInSingleFileError.keySet().iterator();
				while (it.hasNext()) {

					String fileName = (String) it.next();
					StringBuffer sbResultNames = (StringBuffer) mapGlobalResultNameRepeatInSingleFileError.get(fileName);

					sbErrorMessage.append("\r    ").append(++idx).append(". ");

					String str = LanguageUtil.replace(msg, "file", fileName);
					str = LanguageUtil.replace(str, "resultNames", sbResultNames.toString());
					sbErrorMessage.append(str);
				}
			}

			// Uses the same filtering as for global results: an action name found in only one
			// file, even several times, is not reported here but under the single-file map below.
			if (mapActionNameRepeatInMultiFileError.size() > 0) {
				String mainErrorMessage = getLanguageInfo("horizon.config.actionparser.DuplicatedTag_action_name");

				idx = putErrorMessage(idx, sbErrorMessage, mapActionNameRepeatInMultiFileError, mainErrorMessage);
			}

			if (mapActionNameRepeatInSingleFileError.size() > 0) {

				// When more than one file has in-file duplicate action names, they share one
				// numbered entry with sub-items "(1)", "(2)" for each file. When exactly one file
				// has them, it gets a single numbered entry built from a different template.
				if (mapActionNameRepeatInSingleFileError.size() > 1) {

					StringBuffer sb = new StringBuffer();
					sb.append("\r    ").append(++idx).append(". ");

					String msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagActionNameInManyFile");
					sb.append(msg);

					msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagActionNameInManyFile_file_name");

					int i = 0;
					StringBuffer s;
					String str;
					Iterator it = mapActionNameRepeatInSingleFileError.keySet().iterator();
					while (it.hasNext()) {

						String fileName = (String) it.next();

						s = (StringBuffer) mapActionNameRepeatInSingleFileError.get(fileName);

						str = LanguageUtil.replace(msg, "file", fileName);
						str = LanguageUtil.replace(str, "name", s.toString());
						sb.append("\r        (").append(++i).append(") ");
						sb.append(str);
					}

					sbErrorMessage.append(sb.toString());

				} else {

					String msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagActionNameInTheFile_file_name");

					StringBuffer sb;
					String str;
					Iterator it = mapActionNameRepeatInSingleFileError.keySet().iterator();
					while (it.hasNext()) {

						String fileName = (String) it.next();

						sb = (StringBuffer) mapActionNameRepeatInSingleFileError.get(fileName);

						str = LanguageUtil.replace(msg, "file", fileName);
						str = LanguageUtil.replace(str, "name", sb.toString());
						sbErrorMessage.append("\r    ").append(++idx).append(". ");
						sbErrorMessage.append(str);
					}
				}
			}

			// The validation, log and result maps share the shape file name to (action name to
			// comma-joined duplicates) that the five-argument putErrorMessage expects; the last
			// argument names the attribute in the message.
			if (mapActionValidationNameRepeatError.size() > 0) {

				String errorHeader = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttribute_action_validation.field-name");

				idx = putErrorMessage(idx, sbErrorMessage, mapActionValidationNameRepeatError, errorHeader,
						"field-name");
			}

			// 附件错误信息
			if (mapActionAttachmentError.size() > 0) {
				// Attachment messages are already fully formatted by checkAttachmentInfos, so they
				// are appended as they are. Each action with attachment errors gets its own
				// top-level number, plus a sub-number from index that keeps counting across all
				// files and actions.
				String strConfigErrorParameter = getLanguageInfo("horizon.config.actionparser.ActionTagConfigErrorParameter");

				int index = 0;
				// Starts the attachment block on a new line ahead of its first numbered entry.
				sbErrorMessage.append("\r");

				Iterator it = mapActionAttachmentError.keySet().iterator();
				while (it.hasNext()) {

					String fileName = (String) it.next();
					Map tmpActionAttachmentError = (Map) mapActionAttachmentError.get(fileName);

					Iterator it2 = tmpActionAttachmentError.keySet().iterator();
					while (it2.hasNext()) {

						String actionName = (String) it2.next();
						StringBuffer sb = (StringBuffer) tmpActionAttachmentError.get(actionName);

						String msg = sb.toString();

						sbErrorMessage.append("\r    ").append(++idx).append(". ");
						sbErrorMessage.append(strConfigErrorParameter);
						sbErrorMessage.append("\r\t");

						sbErrorMessage.append("(").append(++index).append(") ");
						sbErrorMessage.append(msg);
					}
				}
			}

			// 附日志错误信息
			if (mapActionLogRepeatError.size() > 0) {

				String errorHeader = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttribute_action_log.exec-order");

				idx = putErrorMessage(idx, sbErrorMessage, mapActionLogRepeatError, errorHeader, "exec-order");
			}

			// 附 Action Result 错误信息
			if (mapActionResultNameRepeatError.size() > 0) {

				String errorHeader = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttribute_action_result.name");

				idx = putErrorMessage(idx, sbErrorMessage, mapActionResultNameRepeatError, errorHeader, "name");
			}

			// Both "success" and "error" must be present among the global results gathered from
			// all files. A global result without a name attribute counts as "success" because
			// parseResultInfo defaults it, so a file whose only global results are one unnamed
			// result and one named "error" passes.
			if (!mapGlobalResults.containsKey("success")
					|| !mapGlobalResults.containsKey("error")) {

				StringBuffer sb = new StringBuffer();
				sb.append("\r    ").append(++idx).append(". ");

				String msg;
				// With several files the message cannot blame a single one, so a generic template
				// is used; with one file, its full path from File.toString fills the file
				// placeholder.
				if (xmlFileNames.length > 1) {

					msg = getLanguageInfo("horizon.config.actionparser.NoGlobalResultsInAllFile");

					sb.append(msg);
				} else {

					msg = getLanguageInfo("horizon.config.actionparser.NoGlobalResultsInTheFile");

					msg = LanguageUtil.replace(msg, "file", xmlFileNames[0].toString());

					sb.append(msg);
				}

				// Separates this entry from earlier ones; the entry itself also starts with "\r"
				// and a number.
				if (sbErrorMessage.length() > 0) {
					sbErrorMessage.append("\r");
				}

				sbErrorMessage.append(sb.toString());
			}

			// Any collected problem blocks publishing; the exception is thrown inside the try
			// block, so it ends as a printed stack trace and a false return, not as an exception
			// to the caller.
			if (sbErrorMessage.length() > 0) {

				throw new ConfigurationException(sbErrorMessage.toString(), "\r");
			}

			// Publishing hands the maps built in this call to the shared ConfigActionsImpl
			// instance as its actions and global results.
			ConfigActionsImpl cactions = ConfigActionsImpl.getInstance();
			cactions.setConfigActions(mapConfigActionInfos);
			cactions.setGlobalResults(mapGlobalResults);

			setChanged(); // 设置 Observable 的 changed 字段值为 true
			// java.util.Observable notifies only after setChanged and clears the flag again, so
			// each successful parse delivers cactions to the observers once.
			notifyObservers(cactions);

		} catch (Exception configEx) {

			// Every exception from the try block ends here as a printed trace and a false return,
			// including the aggregated ConfigurationException, the not-found cases and number
			// parsing errors from attributes.
			configEx.printStackTrace();
			return Boolean.FALSE;
		}

		// Reached only after the maps were published and the observers notified.
		return Boolean.TRUE;
	}

	/**
	 * 解析Action配置文件。
	 * 
	 * @param mapConfigActionInfos
	 *            整个配置文件中所有的 Action 配置信息（包含从其它配文件中解析后的存储信息）。
	 * @param globalResults
	 *            全局的结果配置信息（包含从其它配文件中解析后的存储信息）。
	 * @param configXmlFile
	 *            当前解析的 Action 配置文件。
	 * @param isShowConfigInfo
	 *            是否显示解析出的配置信息。
	 * @param mapGlobalResultNameRepeatInMultiFileError
	 *            在多个文件中 global-results 标签的 result 名称发生了重复（记录中的键为 result 名称，值为一个 Map 对象，表示该
	 *            result 名称所在文件名称的记录集合；如果新的文件中出现了同名的 result，那么就将该新文件添加到该 Map 对象中）。
	 * @param mapGlobalResultNameRepeatInSingleFileError
	 *            在该文件中 global-results 标签的 result 名称发生了重复（记录中的键为该文件名称）。
	 * @param mapActionNameRepeatInMultiFileError
	 *            在多个文件中 Action 名称发生了重复（记录中的键为 Action 名称，值为一个 Map 对象，表示该 Action 名称
	 *            所在文件名称的记录集合；如果新的文件中出现了同名的 Action，那么就将该新文件添加到该 Map 对象中）。
	 * @param mapActionNameRepeatInSingleFileError
	 *            在该文件中 Action 名称发生了重复（记录中的键为该文件名称）。
	 * @param mapActionValidationNameRepeatError
	 *            在该文件的 validations 标签的子标签中 field-name 发生了重复（记录中的键为该文件名称，值为一个 Map 对象，
	 *            其键为 Action 名称，值为重复的 field-name）。
	 * @param mapActionAttachmentError
	 *            在该文件中的 attachments 或 attachment 存在有非法的数据值（记录中的键为该文件名称）。
	 * @param mapActionLogRepeatError
	 *            在该文件中 Action 的 log 标签发生了重复（记录中的键为该文件名称，值为一个 Map 对象，其键为 Action 名称，
	 *            值为重复的 exec-order，多个值之间用逗号隔开）。
	 * @param mapActionResultNameRepeatError
	 *            在该文件中 Action 的子标签 result 标签的 name 发生了重复（记录中的键为该文件名称，值为一个 Map 对象，
	 *            其键为 Action 名称，值为重复的 result 名称）。
	 * @throws ConfigurationException
	 *             如果发生了错误，将会抛出该异常。
	 */
	private void parseConfigFile(Map mapConfigActionInfos, Map globalResults,
			File configXmlFile, boolean isShowConfigInfo, Map mapGlobalResultNameRepeatInMultiFileError,
			Map mapGlobalResultNameRepeatInSingleFileError, Map mapActionNameRepeatInMultiFileError,
			Map mapActionNameRepeatInSingleFileError, Map mapActionValidationNameRepeatError,
			Map mapActionAttachmentError, Map mapActionLogRepeatError, Map mapActionResultNameRepeatError)
			throws ConfigurationException {

		Document doc = null;

		try {

			SAXReader reader = new SAXReader();
			// dom4j's SAXReader loads the whole file into a Document; a malformed or unreadable
			// file raises DocumentException.
			doc = reader.read(configXmlFile);
		} catch (DocumentException de) {

			de.printStackTrace();

			// The parser failure is rewrapped into a localized message that names the file and
			// carries the parser's text; the resulting ConfigurationException ends the whole
			// multi-file parse in the caller.
			String msg = getLanguageInfo("horizon.config.actionparser.OccurredDocumentException");
			msg = LanguageUtil.replace(msg, "file", configXmlFile.getName());
			msg = LanguageUtil.replace(msg, "info", de.getMessage());
			throw new ConfigurationException(msg);
		}

		// Error maps and console banners use the bare file name, not the full path.
		String fileName = configXmlFile.getName();
		Element root = doc.getRootElement();
		// Only the first global-results element under the root is read, and a file may leave it
		// out.
		Element eGlobalResultPage = root.element("global-results");

		// This banner and the global result listing need both isShowConfigInfo and debug logging
		// enabled, while the action listing further down depends on isShowConfigInfo alone.
		if (isShowConfigInfo && logger.isDebugEnabled()) {

			System.out.println();
			System.out.println("****** Action Configuration Information [file: " + fileName
					+ "] ****** [START]\r");
		}

		if (eGlobalResultPage != null) {

			List eGlobalResults = parseGlobalResults(eGlobalResultPage);

			if (eGlobalResults != null) {

				// Holds the names seen so far in this file only; only its keys are used.
				Map mapSameNameError = new HashMap();
				Iterator it = eGlobalResults.iterator();
				while (it.hasNext()) {

					ResultInfoImpl globalResultInfo = (ResultInfoImpl) it.next();
					String resultName = globalResultInfo.getName();

					// A repeat inside the file appends the name to this file's comma list. Names
					// "success", "error", "success" record "success", and a fourth "success" makes
					// it "success,success".
					if (mapSameNameError.containsKey(resultName)) {

						Object obj = mapGlobalResultNameRepeatInSingleFileError.get(fileName);
						if (obj == null) {

							StringBuffer sb = new StringBuffer();
							sb.append(resultName);

							mapGlobalResultNameRepeatInSingleFileError.put(fileName, sb);
						} else {

							StringBuffer sb = (StringBuffer) obj;
							sb.append(",");
							sb.append(resultName);
						}
					} else {

						mapSameNameError.put(resultName, null);
					}

					// 如果存在跨文件的标签属性发生重复
					if (globalResults.containsKey(resultName)) {

						// The name was already taken, either by an earlier file or earlier in this
						// file, so only this file name is added to its set, and the first
						// definition stays in globalResults. Adding the same file again leaves the
						// set at one entry, which is why in-file repeats never count as cross-file
						// clashes.
						Map mapFileNames = (Map) mapGlobalResultNameRepeatInMultiFileError.get(resultName);

						mapFileNames.put(fileName, null);
					} else {

						globalResults.put(resultName, globalResultInfo);

						// The first occurrence creates the set of files using this name, starting
						// with this file; LinkedHashMap keeps the files in discovery order for the
						// message.
						Map mapFileNames = new LinkedHashMap();
						mapFileNames.put(fileName, null);

						mapGlobalResultNameRepeatInMultiFileError.put(resultName, mapFileNames);
					}

				}
			}

			if (isShowConfigInfo && eGlobalResults != null && !eGlobalResults.isEmpty()
					&& logger.isDebugEnabled()) {

				System.out.println();
				System.out.println("****** [file: " + fileName
						+ "] Global Result Configuration Information ****** [START]\r");

				System.out.println("1 --- globalResultPage ---");

				int idx = 1;
				Iterator it = eGlobalResults.iterator();
				while (it.hasNext()) {

					ResultInfo resultInfo = (ResultInfo) it.next();

					System.out.println("  *** " + idx++ + " globalResultPage:");

					viewResultInfo(resultInfo);
				}

				System.out.println("\r****** [file: " + fileName
						+ "] Global Result Configuration Information ****** [ END ]");
				System.out.println();

			} else {

				if (isShowConfigInfo && logger.isDebugEnabled()) {
					System.out.println("1 --- global-results --- no config info");
				}
			}
		}

		// Only direct action children of the root are read; a file without actions still
		// contributes its global results.
		List eActions = root.elements("action");
		if (eActions != null && !eActions.isEmpty()) {

			// 在一个文件的标签之间发生重复（键为 Action 的 name 名称，值为 Action 对象）
			Map tempActionNameRepeatErrorr = new HashMap();

			// 临时存储单文件 Action-Validations
			Map tempActionValidationError = new HashMap(); // 该 Map 为临时 Map 对象，主要用于存储错误信息，在解析时方便取值，（键为
															// Action，值为StringBuffer 对象）

			// 临时存储单文件 Action-Attachments
			Map tempActionAttachmentError = new HashMap(); // 该 Map 为临时 Map 对象，主要用于存储错误信息，在解析时方便取值，（键为
															// Action，值为StringBuffer 对象）

			// 临时存储单文件 Action-Log
			Map tempActionLogError = new HashMap(); // 该 Map 为临时 Map 对象，主要用于存储错误信息，在解析时方便取值，（键为
													// Action，值为StringBuffer 对象）

			// 临时存储单文件 Action Result
			Map tempActionResultError = new HashMap(); // 该 Map 为临时 Map 对象，主要用于存储错误信息，在解析时方便取值，（键为
														// Action，值为StringBuffer 对象）

			int size = eActions.size();

			for (int i = 0; i < size; i++) {

				Element eAction = (Element) eActions.get(i);
				// name and class are read through getMustAttributeValue, and a failure there
				// propagates out of this method and aborts the remaining files.
				ActionInfoImpl action = parseActionInfo(eAction);
				String actionName = action.getName();

				// In-file duplicate action names are appended to this file's list, separated by ",
				// ", once for each extra occurrence.
				if (tempActionNameRepeatErrorr.containsKey(actionName)) {

					StringBuffer sb = (StringBuffer) mapActionNameRepeatInSingleFileError.get(fileName);
					if (sb == null) {

						sb = new StringBuffer();
						mapActionNameRepeatInSingleFileError.put(fileName, sb);
					} else {

						sb.append(", ");
					}

					sb.append(actionName);
				}

				// Overwrites any earlier same-named action of this file, and mapConfigActionInfos
				// below is overwritten the same way across files. For actions the last definition
				// read therefore wins, unlike global results, where the first one stays.
				tempActionNameRepeatErrorr.put(actionName, action);

				// 如果存在跨文件的标签属性发生重复
				if (mapConfigActionInfos.containsKey(actionName)) {

					// Same bookkeeping as for global results: the name's file set gains this file,
					// and only sets with two or more files are reported later.
					Map mapFileNames = (Map) mapActionNameRepeatInMultiFileError.get(actionName);

					mapFileNames.put(fileName, null);
				} else {

					Map mapFileNames = new LinkedHashMap();
					mapFileNames.put(fileName, null);

					mapActionNameRepeatInMultiFileError.put(actionName, mapFileNames);
				}

				Element eValidations = eAction.element("validations");
				Element eAttachments = eAction.element("attachments");
				List eLogInfos = eAction.elements("log");
				List eResultInfos = eAction.elements("result");

				// The wrapper goes into mapConfigActionInfos before its validations, results and
				// logs are initialised; the map holds this same object, so the later init calls
				// still appear in the published configuration.
				ConfigActionInfoImpl configActionInfo = new ConfigActionInfoImpl();
				configActionInfo.setActionInfo(action);

				// 存储 Action 配置信息
				mapConfigActionInfos.put(actionName, configActionInfo);

				// Validation duplicates go to the per-file temp map keyed by action name;
				// validations stays null when the element is absent or has no children.
				List validations = null;
				if (eValidations != null) {
					validations = parseValidations(eValidations, tempActionValidationError, actionName);
				}

				if (eAttachments != null) {

					// The upload flag is read only when an attachments element exists; without
					// one, the action is marked for file upload and has no attachment
					// descriptions.
					String upload = XmlParserUtil.getOptionalAttributeValue(eAttachments, "upload");

					configActionInfo.setFileUpload(XmlParserUtil.convertBoolean(upload));

					// Attachments are checked only when at least one child element exists; the
					// check writes to the per-file temp map and does not change the stored
					// descriptions.
					List lstAttachmentInfos = parseAttachmentInfo(eAttachments);
					if (lstAttachmentInfos != null) {

						configActionInfo.setAttachmentInfos(lstAttachmentInfos);

						// 检查错误数据值
						checkAttachmentInfos(lstAttachmentInfos, tempActionAttachmentError, configXmlFile,
								actionName);
					} else {

						configActionInfo.setAttachmentInfos(null);
					}

				} else {

					// 默认是带附件的 Action
					configActionInfo.setFileUpload(true);

					configActionInfo.setAttachmentInfos(null);
				}

				// --- Log begin ---
				List logs = null;
				if (eLogInfos != null && eLogInfos.size() > 0) {
					logs = parseLogInfos(eLogInfos, tempActionLogError, actionName);
				}

				// The action's write-log flag is set to true as soon as one log entry enables it;
				// when every entry has it off, the flag keeps whatever value ActionInfoImpl
				// already holds.
				if (logs != null && logs.size() > 0) {

					Iterator itt = logs.iterator();
					ActionLogInfoImpl logInfo;
					while (itt.hasNext()) {
						logInfo = (ActionLogInfoImpl) itt.next();
						if (logInfo.isWriteLog()) { // 只要有一个记录日志，那么就记录日志

							action.setWriteLog(logInfo.isWriteLog());
							break;
						}
					}
				}
				// --- Log end ---

				// Action Result Begin
				List lstResultInfos = null;
				// Result duplicates are recorded in the per-file map; lstResultInfos stays null
				// when the action has no result children.
				if (eResultInfos != null && !eResultInfos.isEmpty()) {

					lstResultInfos = parseResultInfos(eResultInfos, tempActionResultError, actionName);
				}
				// Action Result End

				if (validations != null && !validations.isEmpty()) {
					// Each init call runs only for a non-empty list; the dump below prints "no
					// config info" for a map that comes back null.
					configActionInfo.initValidationsInfo(validations);
				}

				if (lstResultInfos != null && !lstResultInfos.isEmpty()) {
					configActionInfo.initResultsInfo(lstResultInfos);
				}

				if (logs != null && !logs.isEmpty()) {
					configActionInfo.initLogsInfo(logs);
				}

				// Prints each parsed part of this action in the order action, validations,
				// attachments, logs and results; the number before each block is fixed, and idx
				// counts the items within a block.
				if (isShowConfigInfo) {

					// 显示 Action 配置信息
					System.out.println("1 --- ActionInfo ---");
					viewActionInfo(configActionInfo.getActionInfo());

					int idx = 1;
					ValidationInfoImpl validationInfo;

					// 显示 Validation 配置信息
					Map mapValidation = configActionInfo.getValidationInfos();
					if (mapValidation != null) {

						System.out.println("2 --- ValidationInfo ---");

						Iterator itt = mapValidation.keySet().iterator();
						while (itt.hasNext()) {

							String identifier = (String) itt.next();
							validationInfo = (ValidationInfoImpl) configActionInfo.getValidationInfo(identifier);

							System.out.println("  *** " + idx++ + " ValidationInfo:");
							viewValidationInfo(validationInfo);
						}
					} else {
						System.out.println("2 --- ValidationInfo --- no config info");
					}

					// 显示 Attachment 配置信息
					List lstAttachmentInfos = configActionInfo.getAttachmentInfos();
					if (lstAttachmentInfos != null && !lstAttachmentInfos.isEmpty()) {

						System.out.println("3 --- AttachmentInfo ---");

						idx = 1;
						int len = lstAttachmentInfos.size();
						for (int j = 0; j < len; j++) {

							AttachmentInfo attachmentInfo = (AttachmentInfo) lstAttachmentInfos.get(j);

							System.out.println("  *** " + idx++ + " AttachmentInfo:");
							viewAttachmentInfo(attachmentInfo);
						}
					} else {
						System.out.println("3 --- AttachmentInfo --- no config info");
					}

					// 显示 ActionLog 配置信息
					Map mapLog = configActionInfo.getLogInfos();
					if (mapLog != null) {

						System.out.println("4 --- ActionLogInfo ---");

						idx = 1;
						ActionLogInfoImpl actionLogInfo;

						Iterator itt = mapLog.keySet().iterator();
						while (itt.hasNext()) {

							String identifier = (String) itt.next();

							// The log map gives a list for each identifier, so several log entries
							// can sit under one identifier, and every one of them is printed.
							List logList = configActionInfo.getLogInfo(identifier);
							Iterator ittt = logList.iterator();
							while (ittt.hasNext()) {
								actionLogInfo = (ActionLogInfoImpl) ittt.next();

								System.out.println("  *** " + idx++ + " ActionLogInfo:");

								viewActionLogInfo(actionLogInfo);
							}
						}
					} else {
						System.out.println("4 --- ActionLogInfo  --- no config info");
					}

					// 显示 ResultInfo 配置信息
					Map mapResult = configActionInfo.getResultInfos();
					if (mapResult != null) {

						System.out.println("5 --- ResultInfo ---");

						idx = 1;
						ResultInfoImpl resultInfo;

						Iterator itt = mapResult.keySet().iterator();
						while (itt.hasNext()) {

							String identifier = (String) itt.next();
							resultInfo = (ResultInfoImpl) configActionInfo.getResultInfo(identifier);

							System.out.println("  *** " + idx++ + " ResultInfo:");
							viewResultInfo(resultInfo);
						}
					} else {
						System.out.println("5 --- ResultInfo --- no config info");
					}
				}
			}

			if (isShowConfigInfo) {
				System.out.println("\r****** Action Configuration Information [file: " + fileName
						+ "] ****** [ END ]");
				System.out.println();
			}

			// A per-file temp map is attached under the file name only when it is non-empty, which
			// gives the file to (action to value) shape that parse(String, boolean) formats.
			if (!tempActionValidationError.isEmpty()) {
				mapActionValidationNameRepeatError.put(fileName, tempActionValidationError);
			}

			if (!tempActionAttachmentError.isEmpty()) {
				mapActionAttachmentError.put(fileName, tempActionAttachmentError);
			}

			if (!tempActionLogError.isEmpty()) {
				mapActionLogRepeatError.put(fileName, tempActionLogError);
			}

			if (!tempActionResultError.isEmpty()) {
				mapActionResultNameRepeatError.put(fileName, tempActionResultError);
			}

		} else {

			if (isShowConfigInfo) {
				System.out.println("\r****** Action Configuration Information [file: " + fileName
						+ "] ****** [ END ]");
				System.out.println();
			}
		}
	}

	/**
	 * Builds an ActionInfoImpl from one action element: name and class are required attributes,
	 * method defaults to "execute" when empty and is trimmed otherwise, and validate and singleton
	 * go through XmlParserUtil.convertBoolean.
	 */
	private ActionInfoImpl parseActionInfo(Element eActionInfo) throws ConfigurationException {

		String name = XmlParserUtil.getMustAttributeValue(eActionInfo, "name");
		String className = XmlParserUtil.getMustAttributeValue(eActionInfo, "class");
		String method = XmlParserUtil.getOptionalAttributeValue(eActionInfo, "method");
		String validate = XmlParserUtil.getOptionalAttributeValue(eActionInfo, "validate");
		String singleton = XmlParserUtil.getOptionalAttributeValue(eActionInfo, "singleton");

		if (XmlParserUtil.isNullOrEmpty(method)) {
			method = "execute";
		} else {
			method = method.trim();
		}

		ActionInfoImpl actionInfo = new ActionInfoImpl();
		actionInfo.setName(name);
		actionInfo.setClazz(className);
		actionInfo.setMethod(method);
		actionInfo.setValidate(XmlParserUtil.convertBoolean(validate));
		actionInfo.setSingleton(XmlParserUtil.convertBoolean(singleton));
		return actionInfo;
	}

	/**
	 * Parses every child of a validations element, whatever its tag, into ValidationInfoImpl
	 * objects in document order. A field-name repeated within this action is appended to the
	 * action's comma list in mapActionValidationError, once per extra occurrence, so fields a, b,
	 * a, a record "a,a". Returns null when there are no children, which the caller treats like a
	 * missing element.
	 */
	private List parseValidations(Element eValidations, Map mapActionValidationError,
			String actionName) throws ConfigurationException {

		List es = eValidations.elements();
		if (es != null && !es.isEmpty()) {

			List validationInfos = new ArrayList(es.size());
			Map mapFieldNameRepeatError = new HashMap(); // 用于存储当前 actionName 的 field-name 配置是否有冲突

			Iterator it = es.iterator();
			while (it.hasNext()) {

				Element e = (Element) it.next();
				ValidationInfoImpl validationInfo = parseValidationsInfo(e);
				validationInfos.add(validationInfo);

				String fieldName = validationInfo.getFieldName();
				if (mapFieldNameRepeatError.containsKey(fieldName)) { // 如果发生了冲突，那么记录冲突信息

					Object obj = mapActionValidationError.get(actionName);
					if (obj == null) {

						StringBuffer sb = new StringBuffer();
						sb.append(fieldName);

						mapActionValidationError.put(actionName, sb);
					} else {

						StringBuffer sb = (StringBuffer) obj;
						sb.append(",");
						sb.append(fieldName);
					}

				} else {

					mapFieldNameRepeatError.put(fieldName, actionName);
				}
			}

			return validationInfos;
		}

		return null;
	}

	/**
	 * Turns each child of an attachments element into an AttachmentInfoImpl. Empty values get
	 * defaults: upload-type "0", save-type "insert", is-hold-content "true" and allowable-max-size
	 * "10485760". Empty view-file-name-field and file-comments-field become null, and the other
	 * attributes are stored as read, with allowable-max-size kept as a string. Returns null when
	 * the element has no children.
	 */
	private List parseAttachmentInfo(Element eAttachments) {

		List lstElementAttachments = eAttachments.elements();
		if (lstElementAttachments != null && !lstElementAttachments.isEmpty()) {

			int eSize = lstElementAttachments.size();
			List lstAttachmentInfos = new ArrayList(eSize);

			Element eAttachment;
			for (int i = 0; i < eSize; i++) {

				eAttachment = (Element) lstElementAttachments.get(i);

				String uploadType = XmlParserUtil.getOptionalAttributeValue(eAttachment, "upload-type");
				String saveType = XmlParserUtil.getOptionalAttributeValue(eAttachment, "save-type");
				String fieldName = XmlParserUtil.getOptionalAttributeValue(eAttachment, "field-name");
				String tableName = XmlParserUtil.getOptionalAttributeValue(eAttachment, "table-name");
				String columnName = XmlParserUtil.getOptionalAttributeValue(eAttachment, "column-name");

				String attachmentIdField = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"attachment-id-field");
				String contentIdField = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"content-id-field");
				String isHoldContent = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"is-hold-content");

				String viewFileNameField = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"view-file-name-field");
				String fileCommentsField = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"file-comments-field");

				String allowableMaxSize = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"allowable-max-size");
				String allowableExtensions = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"allowable-extensions");
				String isInverseExtensions = XmlParserUtil.getOptionalAttributeValue(eAttachment,
						"is-inverse-extensions");

				if (XmlParserUtil.isNullOrEmpty(uploadType)) {
					uploadType = "0";
				}

				if (XmlParserUtil.isNullOrEmpty(saveType)) {
					saveType = "insert";
				}

				if (XmlParserUtil.isNullOrEmpty(isHoldContent)) {
					isHoldContent = "true";
				}

				if (XmlParserUtil.isNullOrEmpty(viewFileNameField)) {
					viewFileNameField = null;
				}

				if (XmlParserUtil.isNullOrEmpty(fileCommentsField)) {
					fileCommentsField = null;
				}

				if (XmlParserUtil.isNullOrEmpty(allowableMaxSize)) {
					allowableMaxSize = "10485760";
				}

				AttachmentInfoImpl attachmentInfo = new AttachmentInfoImpl();
				attachmentInfo.setUploadType(uploadType);
				attachmentInfo.setSaveType(saveType);
				attachmentInfo.setFieldName(fieldName);
				attachmentInfo.setTableName(tableName);
				attachmentInfo.setColumnName(columnName);

				attachmentInfo.setAttachmentIdField(attachmentIdField);
				attachmentInfo.setContentIdField(contentIdField);
				attachmentInfo.setIsHoldContent(XmlParserUtil.convertBoolean(isHoldContent));

				attachmentInfo.setViewFileNameField(viewFileNameField);
				attachmentInfo.setFileCommentsField(fileCommentsField);

				attachmentInfo.setAllowableMaxSize(allowableMaxSize);
				attachmentInfo.setAllowableExtensions(allowableExtensions);
				attachmentInfo.setInverseExtensions(XmlParserUtil.convertBoolean(isInverseExtensions));

				lstAttachmentInfos.add(attachmentInfo);
			}

			return lstAttachmentInfos;
		}
		return null;
	}

	/**
	 * Validates one action's attachment descriptions and, if anything is wrong, stores a single
	 * formatted message for that action in tempActionAttachmentError. It first collects the
	 * offending field names for each rule. It then numbers the non-empty rules in a fixed order
	 * and wraps them in the AttachmentTagError template with the file, the action name, the count
	 * and the list.
	 */
	private void checkAttachmentInfos(List lstAttachmentInfos, Map tempActionAttachmentError,
			File configXmlFile, String actionName) {

		StringBuffer sbRepeatFieldName = new StringBuffer();
		StringBuffer sbInvalidUploadType = new StringBuffer();
		StringBuffer sbInvalidSaveType = new StringBuffer();
		StringBuffer sbInvalidTableName = new StringBuffer();
		StringBuffer sbInvalidColumnName = new StringBuffer();

		StringBuffer sbInvalidAttachmentIdField = new StringBuffer();
		StringBuffer sbInvalidContentIdField = new StringBuffer();

		// Attachments without a field-name are counted and labelled with a fixed prefix plus this
		// counter, so that the messages can still point at them.
		int noNamedCount4FieldName = 0;

		int size = lstAttachmentInfos.size();
		Map mapFieldNames = new HashMap(size);

		for (int i = 0; i < size; i++) {

			AttachmentInfo ai = (AttachmentInfo) lstAttachmentInfos.get(i);

			String fieldName = ai.getFieldName();
			if (XmlParserUtil.isNullOrEmpty(fieldName)) {

				noNamedCount4FieldName++;
				fieldName = "无名项目" + noNamedCount4FieldName;
			}

			// 检查 fieldName 值是否重复
			if (mapFieldNames.containsKey(fieldName)) {
				// A repeated name is listed once: a later repeat is skipped when its text already
				// occurs in the list.
				if (sbRepeatFieldName.indexOf(fieldName) < 0) { // 如果还没有记录

					if (sbRepeatFieldName.length() > 0) {
						sbRepeatFieldName.append(",");
					}

					sbRepeatFieldName.append(fieldName);
				}
			} else {

				mapFieldNames.put(ai.getFieldName(), ai);
			}

			// 检查 upload-type 值
			String uploadType = ai.getUploadType();
			// upload-type must be one of the strings "0" to "5"; parseAttachmentInfo already
			// turned an empty value into "0", so only an explicit other value fails here.
			if (!"0".equals(uploadType) && !"1".equals(uploadType) && !"2".equals(uploadType)
					&& !"3".equals(uploadType) && !"4".equals(uploadType) && !"5".equals(uploadType)) {

				if (sbInvalidUploadType.length() > 0) {
					sbInvalidUploadType.append(",");
				}

				sbInvalidUploadType.append(fieldName);
			}

			// 检查 save-type 值
			String saveType = ai.getSaveType();
			// save-type must be insert, update or renew; an empty value has already been defaulted
			// to "insert".
			if (!"insert".equals(saveType) && !"update".equals(saveType) && !"renew".equals(saveType)) {

				if (sbInvalidSaveType.length() > 0) {
					sbInvalidSaveType.append(",");
				}

				sbInvalidSaveType.append(fieldName);
			} else {

				if (!"insert".equals(saveType) && !"update".equals(saveType) && !"renew".equals(saveType)) {

					if (sbInvalidAttachmentIdField.length() > 0) {
						sbInvalidAttachmentIdField.append(",");
					}

					sbInvalidAttachmentIdField.append(fieldName);

					if (sbInvalidContentIdField.length() > 0) {
						sbInvalidContentIdField.append(",");
					}

					sbInvalidContentIdField.append(fieldName);
				}
			}

			// 当 upload-type 的值为 4 或 5 时，table-name 和 column-name 的值不能为空
			if ("4".equals(uploadType) || "5".equals(uploadType)) {

				// -- 检查 table-name 值
				String tableName = ai.getTableName();
				// For upload-type 4 or 5, table-name and column-name must both be non-empty; each
				// missing one adds the attachment's label to its own list.
				if (XmlParserUtil.isNullOrEmpty(tableName)) {

					if (sbInvalidTableName.length() > 0) {
						sbInvalidTableName.append(",");
					}

					sbInvalidTableName.append(fieldName);
				}

				// -- 检查 column-name 值
				String columnName = ai.getColumnName();
				if (XmlParserUtil.isNullOrEmpty(columnName)) {

					if (sbInvalidColumnName.length() > 0) {
						sbInvalidColumnName.append(",");
					}

					sbInvalidColumnName.append(fieldName);
				}
			}
		}

		// Indentation prefix for each numbered item inside the attachment message, which
		// parse(String, boolean) later nests under a top-level entry.
		String ENTER = "\r\t    ";

		StringBuffer sbErrorMsg = new StringBuffer();
		// errorCode numbers the items and also fills the count placeholder; zero means the action
		// passed and nothing is stored. Example: an invalid upload-type plus two unnamed
		// attachments give items 1 and 2 and a count of 2.
		int errorCode = 0;

		if (sbInvalidUploadType.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.ConfigErrorValue4UploadType");
			msg = LanguageUtil.replace(msg, "uploadType", sbInvalidUploadType.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (noNamedCount4FieldName > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.NotConfigName4FieldName");
			msg = LanguageUtil.replace(msg, "count", noNamedCount4FieldName);

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbRepeatFieldName.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.DuplicatedFieldName");
			msg = LanguageUtil.replace(msg, "fieldName", sbRepeatFieldName.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbInvalidTableName.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.InvalidValue4TableName");
			msg = LanguageUtil.replace(msg, "fieldName", sbInvalidTableName.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbInvalidColumnName.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.InvalidValue4ColumnName");
			msg = LanguageUtil.replace(msg, "fieldName", sbInvalidColumnName.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbInvalidSaveType.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.ErrorValue4SaveType");
			msg = LanguageUtil.replace(msg, "fieldName", sbInvalidSaveType.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbInvalidAttachmentIdField.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.InvalidValue4AttachmentIdField");
			msg = LanguageUtil.replace(msg, "fieldName", sbInvalidAttachmentIdField.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		if (sbInvalidContentIdField.length() > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.InvalidValue4ContentIdField");
			msg = LanguageUtil.replace(msg, "fieldName", sbInvalidContentIdField.toString());

			sbErrorMsg.append(ENTER).append(++errorCode).append(". ").append(msg);
		}

		// One StringBuffer is stored per action name, so a later same-named action in this file
		// replaces the message.
		if (errorCode > 0) {

			String msg = getLanguageInfo("horizon.config.actionparser.AttachmentTagError");
			msg = LanguageUtil.replace(msg, "file", configXmlFile.getName());
			msg = LanguageUtil.replace(msg, "actionName", actionName);
			msg = LanguageUtil.replace(msg, "count", errorCode);
			msg = LanguageUtil.replace(msg, "msg", sbErrorMsg.toString());

			StringBuffer sbAllMessage = new StringBuffer(msg);

			tempActionAttachmentError.put(actionName, sbAllMessage);
		}
	}

	/**
	 * Converts every child element of global-results, whatever its tag, with the same
	 * parseResultInfo used for action results. Returns null when there are none, which skips the
	 * global result bookkeeping for the file.
	 */
	private List parseGlobalResults(Element globalResults)
			throws ConfigurationException {

		List es = globalResults.elements();
		if (es != null && !es.isEmpty()) {

			List globalResultInfos = new ArrayList(es.size());
			Iterator it = es.iterator();
			while (it.hasNext()) {

				Element e = (Element) it.next();
				ResultInfo globalResultInfo = parseResultInfo(e);

				globalResultInfos.add(globalResultInfo);
			}

			return globalResultInfos;
		}

		return null;
	}

	/**
	 * Reads one validation rule: field-name, display-name, type and maxlength are required, and
	 * minlength, maxitems and decimal-digits default to "0", "1" and "0". The numeric attributes
	 * are converted with Integer.valueOf, so a non-numeric value raises NumberFormatException, and
	 * that ends the whole parse as a false return.
	 */
	private ValidationInfoImpl parseValidationsInfo(Element eValidation)
			throws ConfigurationException {

		String fieldName = XmlParserUtil.getMustAttributeValue(eValidation, "field-name");
		String displayName = XmlParserUtil.getMustAttributeValue(eValidation, "display-name");
		String type = XmlParserUtil.getMustAttributeValue(eValidation, "type");
		String maxLength = XmlParserUtil.getMustAttributeValue(eValidation, "maxlength");

		String minLength = XmlParserUtil.getOptionalAttributeValue(eValidation, "minlength");
		String maxItems = XmlParserUtil.getOptionalAttributeValue(eValidation, "maxitems");
		String format = XmlParserUtil.getOptionalAttributeValue(eValidation, "format");
		String decimalDigits = XmlParserUtil.getOptionalAttributeValue(eValidation, "decimal-digits");
		String includeSymbol = XmlParserUtil.getOptionalAttributeValue(eValidation, "include-symbol");

		if (XmlParserUtil.isNullOrEmpty(minLength)) {
			minLength = "0";
		}

		if (XmlParserUtil.isNullOrEmpty(maxItems)) {
			maxItems = "1";
		}

		if (XmlParserUtil.isNullOrEmpty(decimalDigits)) {
			decimalDigits = "0";
		}

		ValidationInfoImpl validationInfo = new ValidationInfoImpl();
		validationInfo.setFieldName(fieldName);
		validationInfo.setDisplayName(displayName);
		validationInfo.setType(type);
		validationInfo.setMaxLength(Integer.valueOf(maxLength));
		validationInfo.setMinLength(Integer.valueOf(minLength));
		validationInfo.setMaxItems(Integer.valueOf(maxItems));
		validationInfo.setFormat(format);
		validationInfo.setDecimalDigits(Integer.valueOf(decimalDigits));
		validationInfo.setIncludeSymbol(includeSymbol);

		return validationInfo;
	}

	/**
	 * Parses an action's result elements in order and records this action's repeated names as a
	 * comma list in tempActionResultError. Because unnamed results become "success", two unnamed
	 * results count as a repeat of "success".
	 */
	private List parseResultInfos(List eResults, Map tempActionResultError,
			String actionName) throws ConfigurationException {

		List resultInfos = new ArrayList(eResults.size());
		Map mapRepeatNameError = new HashMap(5); // 用于存储当前 actionName 的 result 名称配置是否有冲突

		Iterator it = eResults.iterator();
		while (it.hasNext()) {

			Element e = (Element) it.next();
			ResultInfo resultInfo = parseResultInfo(e);
			resultInfos.add(resultInfo);

			String resultName = resultInfo.getName();
			if (mapRepeatNameError.containsKey(resultName)) {

				Object obj = tempActionResultError.get(actionName);
				if (obj == null) {

					StringBuffer sbResultName = new StringBuffer();
					sbResultName.append(resultName); // 存储 result 名称

					tempActionResultError.put(actionName, sbResultName);
				} else {

					StringBuffer sbResultName = (StringBuffer) obj;
					sbResultName.append(",");
					sbResultName.append(resultName);
				}
			} else {

				mapRepeatNameError.put(resultName, actionName);
			}

		}

		return resultInfos;
	}

	/**
	 * name defaults to "success" and type to "dispatcher" when empty; the path is the element's
	 * text after trimming, so surrounding whitespace and line breaks are dropped.
	 */
	private ResultInfo parseResultInfo(Element eResultInfo)
			throws ConfigurationException {

		String name = XmlParserUtil.getOptionalAttributeValue(eResultInfo, "name");
		String type = XmlParserUtil.getOptionalAttributeValue(eResultInfo, "type");
		String path = eResultInfo.getText().trim();

		if (XmlParserUtil.isNullOrEmpty(name)) {
			name = "success";
		}

		if (XmlParserUtil.isNullOrEmpty(type)) {
			type = "dispatcher";
		}

		ResultInfoImpl resultInfo = new ResultInfoImpl();
		resultInfo.setName(name);
		resultInfo.setType(type);
		resultInfo.setPath(path);
		return resultInfo;
	}

	/**
	 * Parses an action's log elements and records repeats by exec-order. Each attribute is tracked
	 * in its own map, and an entry counts as a repeat when its write-log, log-extend and
	 * exec-order values have each appeared in some earlier entry, not necessarily the same one.
	 * Example: (true, a, 1), (false, b, 2), (true, b, 1) flags the third entry and records "1".
	 * Each further repeat appends its exec-order after a comma.
	 */
	private List parseLogInfos(List eLogs, Map tempActionLogError, String actionName)
			throws ConfigurationException {

		List logInfos = new ArrayList(eLogs.size());

		// 用于存储当前 actionName 的 log 配置是否有冲突, 记录已出现的值（表示是否可记录日志）
		Map mapTempWriteLog = new HashMap(5);

		// 用于存储当前 actionName 的 log 配置是否有冲突, 记录已出现的值（表示日志的扩展显示标识）
		Map mapTempLogExtend = new HashMap(5);

		// 用于存储当前 actionName 的 log 配置是否有冲突, 记录已出现的值（表示日志的执行顺序）
		Map mapTempExecOrder = new HashMap(3);

		Iterator it = eLogs.iterator();
		while (it.hasNext()) {

			Element e = (Element) it.next();
			ActionLogInfo logInfo = parseLogInfo(e);
			logInfos.add(logInfo);

			if (mapTempWriteLog.containsKey(String.valueOf(logInfo.isWriteLog()))
					&& mapTempLogExtend.containsKey(logInfo.getLogExtend())
					&& mapTempExecOrder.containsKey(logInfo.getExecOrder())) {

				String execOrder = logInfo.getExecOrder();
				Object obj = tempActionLogError.get(actionName);
				if (obj == null) {

					StringBuffer sb = new StringBuffer();
					sb.append(execOrder);

					tempActionLogError.put(actionName, sb);
				} else {

					StringBuffer sb = (StringBuffer) obj;
					sb.append(",");
					sb.append(execOrder);
				}
			}

			// All three maps are updated after the check, so the first entry is never flagged.
			mapTempWriteLog.put(String.valueOf(logInfo.isWriteLog()), logInfo);
			mapTempLogExtend.put(logInfo.getLogExtend(), logInfo);
			mapTempExecOrder.put(logInfo.getExecOrder(), logInfo);

		}

		return logInfos;
	}

	/**
	 * Missing or empty attributes default to write-log "true", an empty log-extend and exec-order
	 * "1"; only write-log is converted to a boolean, and exec-order stays a string.
	 */
	private ActionLogInfo parseLogInfo(Element eLogInfo) throws ConfigurationException {

		String writeLog = XmlParserUtil.getOptionalAttributeValue(eLogInfo, "write-log");
		String logExtend = XmlParserUtil.getOptionalAttributeValue(eLogInfo, "log-extend");
		String execOrder = XmlParserUtil.getOptionalAttributeValue(eLogInfo, "exec-order");

		if (XmlParserUtil.isNullOrEmpty(writeLog)) {
			writeLog = "true";
		}

		if (XmlParserUtil.isNullOrEmpty(logExtend)) {
			logExtend = "";
		}

		if (XmlParserUtil.isNullOrEmpty(execOrder)) {
			execOrder = "1";
		}

		ActionLogInfoImpl logInfo = new ActionLogInfoImpl();
		logInfo.setWriteLog(XmlParserUtil.convertBoolean(writeLog));
		logInfo.setLogExtend(logExtend);
		logInfo.setExecOrder(execOrder);

		return logInfo;
	}

	/**
	 * Formats one top-level entry from a file to (action to duplicates) map: the header, then one
	 * indented line per file and action, built from the ActionTagError template with file,
	 * actionName, propertyName and fieldNames filled. Advances the running number by one and puts
	 * a line break before the entry when the buffer already holds text.
	 */
	private int putErrorMessage(int errorIndex, StringBuffer sbErrorMessage,
			Map mapNameRepeatError, String mainErrorMessage, String propertyName) {

		String msg = getLanguageInfo("horizon.config.actionparser.ActionTagError");

		StringBuffer sb = new StringBuffer();
		sb.append("\r    ").append(++errorIndex).append(". ");
		sb.append(mainErrorMessage);

		Iterator it = mapNameRepeatError.keySet().iterator();
		while (it.hasNext()) {

			String fileName = (String) it.next();
			Map mapActionNameFieldNamesError = (Map) mapNameRepeatError.get(fileName);

			Iterator itt = mapActionNameFieldNamesError.keySet().iterator();
			while (itt.hasNext()) {

				String actionName = (String) itt.next();
				StringBuffer sbRepeatedFieldNames = (StringBuffer) mapActionNameFieldNamesError.get(actionName);

				String str = msg;
				str = LanguageUtil.replace(str, "file", fileName);
				str = LanguageUtil.replace(str, "actionName", actionName);
				str = LanguageUtil.replace(str, "propertyName", propertyName);
				str = LanguageUtil.replace(str, "fieldNames", sbRepeatedFieldNames.toString());

				sb.append("\r\t");
				sb.append(str);
			}
		}

		if (sbErrorMessage.length() > 0) {
			sbErrorMessage.append("\r");
		}

		sbErrorMessage.append(sb.toString());

		return errorIndex;
	}

	/**
	 * Formats cross-file duplicates from a name to (file set) map. Names whose set holds fewer
	 * than two files are skipped; the rest are joined into one list, and their files into another
	 * without repeats. Example: success in a.xml and b.xml plus error in b.xml and c.xml give
	 * names "success, error" and files "a.xml, b.xml, c.xml". When no name qualifies, the buffer
	 * and the number are left unchanged.
	 */
	private int putErrorMessage(int errorIndex, StringBuffer sbErrorMessage,
			Map mapNameRepeatError, String mainErrorMessage) {

		StringBuffer sbResultNames = new StringBuffer();
		StringBuffer sbFileNames = new StringBuffer();
		Map filteRepeatFileName = new HashMap();

		Iterator it = mapNameRepeatError.keySet().iterator();
		while (it.hasNext()) {

			String resultName = (String) it.next();
			Map mapFileNames = (Map) mapNameRepeatError.get(resultName);

			if (mapFileNames.size() < 2) {
				continue;
			}

			if (sbResultNames.length() > 0) {
				sbResultNames.append(", ");
			}

			sbResultNames.append(resultName);

			Iterator itFn = mapFileNames.keySet().iterator();
			while (itFn.hasNext()) {

				String fileName = (String) itFn.next();
				if (!filteRepeatFileName.containsKey(fileName)) {

					filteRepeatFileName.put(fileName, null);

					if (sbFileNames.length() > 0) {
						sbFileNames.append(", ");
					}

					sbFileNames.append(fileName);
				}
			}
		}

		if (sbFileNames.length() > 0) {

			StringBuffer sb = new StringBuffer();
			sb.append("\r    ").append(++errorIndex).append(". ");

			String msg;
			// The template depends on whether the joined file list contains a comma, that is,
			// whether more than one file name was added.
			if (sbFileNames.indexOf(",") > 0) {

				msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttributeInManyFile");

				msg = LanguageUtil.replace(msg, "duplicatedTagMsg", mainErrorMessage);
				msg = LanguageUtil.replace(msg, "resultNames", sbResultNames.toString());
				msg = LanguageUtil.replace(msg, "fileNames", sbFileNames.toString());

				sb.append(msg);
			} else {

				msg = getLanguageInfo("horizon.config.actionparser.DuplicatedTagAttributeInTheFile");

				msg = LanguageUtil.replace(msg, "duplicatedTagMsg", mainErrorMessage);
				msg = LanguageUtil.replace(msg, "resultNames", sbResultNames.toString());
				msg = LanguageUtil.replace(msg, "fileNames", sbFileNames.toString());

				sb.append(msg);
			}

			// Unlike the five-argument form, this one adds no line break before the entry.
			sbErrorMessage.append(sb.toString());
		}

		return errorIndex;
	}

	/**
	 * Looks up a localized message template by key through LanguageUtil; the templates use named
	 * placeholders that LanguageUtil.replace fills.
	 */
	private String getLanguageInfo(String name) {
		return LanguageUtil.getInfo(name);
	}

	/**
	 * Debug dump helper: prints one padded "attribute : value" line per field through
	 * XmlParserUtil.showMsg, like the other view methods below.
	 */
	private void viewActionInfo(ActionInfo actionInfo) {

		XmlParserUtil.showMsg("                  name : " + actionInfo.getName());
		XmlParserUtil.showMsg("                 class : " + actionInfo.getClazz());
		XmlParserUtil.showMsg("                method : " + actionInfo.getMethod());
		XmlParserUtil.showMsg("              validate : " + actionInfo.isValidate());
		XmlParserUtil.showMsg("             singleton : " + actionInfo.isSingleton());
	}

	private void viewActionLogInfo(ActionLogInfo actionLogInfo) {

		XmlParserUtil.showMsg("            write-log : " + actionLogInfo.isWriteLog());
		XmlParserUtil.showMsg("           log-extend : " + actionLogInfo.getLogExtend());
		XmlParserUtil.showMsg("           exec-order : " + actionLogInfo.getExecOrder());
	}

	private void viewValidationInfo(ValidationInfoImpl validateInfo) {

		XmlParserUtil.showMsg("            field-name : " + validateInfo.getFieldName());
		XmlParserUtil.showMsg("          display-name : " + validateInfo.getDisplayName());
		XmlParserUtil.showMsg("                  type : " + validateInfo.getType());
		XmlParserUtil.showMsg("             maxlength : " + validateInfo.getMaxLength());
		XmlParserUtil.showMsg("             minlength : " + validateInfo.getMinLength());
		XmlParserUtil.showMsg("              maxitems : " + validateInfo.getMaxItems());
		XmlParserUtil.showMsg("                format : " + validateInfo.getFormat());
		XmlParserUtil.showMsg("        decimal-digits : " + validateInfo.getDecimalDigits());
		XmlParserUtil.showMsg("        include-symbol : " + validateInfo.getIncludeSymbol());
	}

	private void viewAttachmentInfo(AttachmentInfo attachmentInfo) {

		XmlParserUtil.showMsg("           upload-type : " + attachmentInfo.getUploadType());
		XmlParserUtil.showMsg("             save-type : " + attachmentInfo.getSaveType());
		XmlParserUtil.showMsg("            field-name : " + attachmentInfo.getFieldName());
		XmlParserUtil.showMsg("            table-name : " + attachmentInfo.getTableName());
		XmlParserUtil.showMsg("           column-name : " + attachmentInfo.getColumnName());

		XmlParserUtil.showMsg("   attachment-id-field : " + attachmentInfo.getAttachmentIdField());
		XmlParserUtil.showMsg("      content-id-field : " + attachmentInfo.getContentIdField());
		XmlParserUtil.showMsg("       is-hold-content : " + attachmentInfo.isHoldContent());

		XmlParserUtil.showMsg("  view-file-name-field : " + attachmentInfo.getViewFileNameField());
		XmlParserUtil.showMsg("   file-comments-field : " + attachmentInfo.getFileCommentsField());

		XmlParserUtil.showMsg("    allowable-max-size : " + attachmentInfo.getAllowableMaxSize());
		XmlParserUtil.showMsg("  allowable-extensions : " + attachmentInfo.getAllowableExtensions());
	}

	private void viewResultInfo(ResultInfo resultInfo) {

		XmlParserUtil.showMsg("                  name : " + resultInfo.getName());
		XmlParserUtil.showMsg("                  type : " + resultInfo.getType());
		XmlParserUtil.showMsg("                  path : " + resultInfo.getPath());
	}

	/**
	 * Standalone entry point that builds a separate parser through the private constructor, with
	 * its own ActionObjectFactory observer, and parses a fixed path. Only a ConfigurationException
	 * from the path checks reaches the catch, since later failures come back as false.
	 */
	public static void main(String[] args) {

		String configXmlFilePath = "D:/codrp-1.0.x/WebRoot/WEB-INF/configurations/configAction-user.xml";
		try {
			ConfigActionParser parser = new ConfigActionParser();
			parser.parse(configXmlFilePath);

		} catch (ConfigurationException configEx) {
			configEx.printStackTrace();
		}
	}
}
