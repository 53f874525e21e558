/*
 * Reads an XML configuration file with dom4j and pulls out the default action processor class, the
 * default context class, and maps for database processors, validations and result types. The
 * values go into the shared SystemConfigInfoImpl singleton, and then the observers registered in
 * the constructor are notified. Problems from missing sections are collected first and thrown
 * together as one ConfigurationException before the singleton is touched. An unreadable file
 * returns false instead of throwing. The path of the last readable file is kept so
 * reloadConfigInfo can parse it again.
 */
package com.evtetec.config.parse;

import com.evtetec.config.info.impl.SystemConfigInfoImpl;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.core.actionprocessor.ActionProcessorFactory;
import com.evtetec.core.resultprocessor.ResultProcessorFactory;
import com.evtetec.db.DBOperatorProxy;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.util.LanguageUtil;
import com.evtetec.validity.ValidationFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Parse system configuration from configuration file.
 */
public class SystemConfigParser extends Observable implements
		ConfigInfoParser {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SystemConfigParser.class);
	/**
	 * Created eagerly, so the five factory getInstance calls in the constructor run when this
	 * class is first loaded.
	 */
	private static SystemConfigParser configParser = new SystemConfigParser();
	private String configXmlFilePath;

	private SystemConfigParser() {
		// Each observer receives the database processor map as the notification argument after
		// every successful parse or reload.
		super.addObserver(DBOperatorProxy.getInstance());
		super.addObserver(ActionProcessorFactory.getInstance());
		super.addObserver(ContextFactoryProxy.getContextFactory());
		super.addObserver(ValidationFactory.getInstance());
		super.addObserver(ResultProcessorFactory.getInstance());
	}

	public static ConfigInfoParser getInstance() {
		return configParser;
	}

	@Override
	public boolean parse(String configXmlFilePath)
			throws ConfigurationException {
		return this.parse(configXmlFilePath, Boolean.FALSE.booleanValue());
	}

	/**
	 * Parses the last parsed configuration file again and notifies all
	 * registered observers.
	 * 
	 * @see com.evtetec.config.parse.ConfigInfoParser#reloadConfigInfo()
	 */
	public boolean reloadConfigInfo() throws ConfigurationException {
		// Reparses the path stored by the last read that succeeded, even if that parse later
		// failed validation.
		return this.parse(this.configXmlFilePath, Boolean.TRUE.booleanValue());
	}
	
	public String getParsedPath(){
		return configXmlFilePath;
	}

	/**
	 * Parse the configuration file. <br>
	 * <b>Notes:</b>
	 * <li>If the file cannot be read, returns 'False'.</li>
	 * <li>Parse successfully, return 'True'. The parsed information is stored
	 * in the 'SystemConfigInfoImpl' instance and all registered observers are
	 * notified.</li>
	 * <li>parse failed, the error message is logged and a
	 * ConfigurationException is thrown.</li>
	 * 
	 * @throws ConfigurationException
	 * @see com.evtetec.config.info.SystemConfigInfo
	 * @see com.evtetec.config.info.impl.SystemConfigInfoImpl
	 */
	private boolean parse(String configXmlFilePath, boolean isReload)
			throws ConfigurationException {
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// When the read fails, the method returns false before the stored path is replaced, so
			// the previous reload target is kept.
			doc = reader.read(configXmlFilePath);
		} catch (DocumentException de) {
			de.printStackTrace();
			return Boolean.FALSE;
		}
		// Stored before any validation, so a well-formed but incomplete file still becomes the
		// path used by reloadConfigInfo.
		this.configXmlFilePath = configXmlFilePath;
		Element root = doc.getRootElement();
		// elements(name) collects every direct child with that name, while element(name) gives
		// only the first such child or null; the parse methods below rely on those nulls and empty
		// lists.
		List listActionProcessor = root.elements("action-processor");
		List listContext = root.elements("context");
		Element eDatabaseProcessor = root.element("database-processors");
		Element eValidationProcessor = root.element("validation-processor");
		Element eResultTypes = root.element("result-types");

		// Action processor problems arrive as full localized sentences. Every other problem adds
		// only a tag name, and the list of names is later put into one localized template.
		StringBuffer sbErrorMsg4ActionProcessor = new StringBuffer();
		StringBuffer sbErrorMsg4NotConfigItem = new StringBuffer();

		String actionClass = this.parseActionProcessor(
				listActionProcessor, sbErrorMsg4ActionProcessor);
		String contextClass = this.parseContext(listContext,
				sbErrorMsg4NotConfigItem);
		Map mapDatabaseProcessor = this.parseDatabaseProcessor(
				eDatabaseProcessor, sbErrorMsg4NotConfigItem);
		Map mapValidationProcessor = this.parseValidationProcessor(
				eValidationProcessor, sbErrorMsg4NotConfigItem);
		Map resultTypes = this.parseResultTypes(eResultTypes,
				sbErrorMsg4NotConfigItem);

		// All five parse methods have already run, so a single exception reports every missing
		// section at once rather than just the first.
		if (sbErrorMsg4ActionProcessor.length() > 0
				|| sbErrorMsg4NotConfigItem.length() > 0) {
			StringBuffer sbErrorMsg = new StringBuffer();
			sbErrorMsg.append(sbErrorMsg4ActionProcessor.toString());
			if (sbErrorMsg4NotConfigItem.length() > 0) {
				// For example, if context and result-types are both missing, the buffer holds
				// "context, result-types". That text replaces the configItems placeholder, and the
				// file path replaces filePath.
				String msg = this
						.getLanguageInfo("horizon.config.systemconfigparser.ex.NotConfigTag4ConfigItems");
				msg = LanguageUtil.replace(msg, "configItems",
						sbErrorMsg4NotConfigItem.toString());
				msg = LanguageUtil.replace(msg, "filePath", configXmlFilePath);
				sbErrorMsg.append(msg);
			}
			String errorMsg = sbErrorMsg.toString();
			logger.error(errorMsg);
			throw new ConfigurationException(errorMsg);
		}

		// If "database-processors" isn't configured, set a empty map to
		// SystemConfigInfoImpl instead of setting it to null.
		if (mapDatabaseProcessor == null) {
			mapDatabaseProcessor = new java.util.HashMap(0);
		}

		if (sbErrorMsg4NotConfigItem.length() > 0) {
			String errorMsg = sbErrorMsg4NotConfigItem.toString();
			throw new ConfigurationException(errorMsg);
		}

		// Reached only when both buffers are empty, so a failed parse leaves the values from the
		// previous successful parse in place.
		SystemConfigInfoImpl sci = SystemConfigInfoImpl.getInstance();
		sci.setActionProcessor(actionClass);
		sci.setDefaultContext(contextClass);
		sci.setDatabaseProcessor(mapDatabaseProcessor);
		sci.setValidationProcessor(mapValidationProcessor);
		sci.setResultTypes(resultTypes);

		// Without setChanged, Observable.notifyObservers returns without calling any observer.
		super.setChanged();
		super.notifyObservers(mapDatabaseProcessor);

		return Boolean.TRUE;
	}

	/**
	 * Parse the action-processor tag, returns default action processor class
	 * or null if none is configured as default.
	 */
	private String parseActionProcessor(List listActionProcessor,
			StringBuffer sbErrorMsg) {
		// A missing action-processor tag is reported as a localized message, unlike the bare tag
		// names the other parse methods append.
		if (listActionProcessor == null || listActionProcessor.isEmpty()) {
			String msg = this
					.getLanguageInfo("horizon.config.systemconfigparser.ex.NotConfigTag4ActionProcessor");
			this.appendErrorMsg(sbErrorMsg, msg);
			return null;
		}

		// Get the default Action Processor
		String actionClass = null;
		String actionType = null;
		for (Iterator it = listActionProcessor.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			// Every action-processor element goes through this attribute lookup, even ones that
			// are not the default.
			actionType = XmlParserUtil.getMustAttributeValue(element, "default");
			boolean isDefault = XmlParserUtil.convertBoolean(actionType);
			if (isDefault == false)
				continue;

			// A second default adds the duplicate message and stops the loop, keeping the first
			// class. For default values true, false, true, the first element's class is returned
			// along with one error. If no element is marked default, null is returned and no error
			// is added.
			if (actionClass != null) {
				String msg = this
						.getLanguageInfo("horizon.config.systemconfigparser.ex.DuplicatedDefineDefaultActionProcessor");
				this.appendErrorMsg(sbErrorMsg, msg);
				break;
			} else {
				// Parse class name
				actionClass = XmlParserUtil.getMustValue(element, "class");
			}
		}

		return actionClass;
	}

	/**
	 * Parse the context tag, returns default context class or null if none is
	 * configured as default.
	 */
	private String parseContext(List listContext, StringBuffer sbErrorMsg) {
		if (listContext == null || listContext.isEmpty()) {
			this.appendErrorMsg(sbErrorMsg, "context");
			return null;
		}

		// Get the default Context
		String contextClass = null;
		String contextType = null;
		// Unlike the action processor, several defaults are not rejected here; each one overwrites
		// contextClass, so the last default element wins.
		for (Iterator it = listContext.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			contextType = XmlParserUtil.getMustAttributeValue(element, "default");
			boolean isDefault = XmlParserUtil.convertBoolean(contextType);
			if (isDefault == false)
				continue;

			// Parse class name
			contextClass = XmlParserUtil.getMustValue(element, "class");
		}

		return contextClass;
	}

	/**
	 * Parse the database-processors tag, returns Map instance or null if the
	 * tag or its entries are missing.
	 */
	private Map parseDatabaseProcessor(Element eDatabaseProcessor,
			StringBuffer sbErrorMsg) {
		// A missing database-processors tag adds no error; the caller replaces the null with an
		// empty map.
		if (eDatabaseProcessor == null) {
			return null;
		}

		List listDatabaseProcessor = eDatabaseProcessor
				.elements("database-processor");

		if (listDatabaseProcessor == null || listDatabaseProcessor.isEmpty()) {
			return null;
		}

		Map m = new HashMap(listDatabaseProcessor.size());
		String type = null;
		String className = null;
		for (Iterator it = listDatabaseProcessor.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			type = XmlParserUtil.getMustAttributeValue(element, "type");
			className = XmlParserUtil.getMustValue(element, "class");
			// Keys are stored in lower case, so types such as "MySQL" and "mysql" fall on the same
			// key and the later element overwrites the earlier.
			m.put(type.toLowerCase(), className);
		}

		return m;
	}

	/**
	 * Parse the validation-processor tag, returns Map instance or null if parse
	 * failed
	 */
	private Map parseValidationProcessor(Element eValidationProcessor,
			StringBuffer sbErrorMsg) {
		if (eValidationProcessor == null) {
			this.appendErrorMsg(sbErrorMsg, "validation-processor");
			return null;
		}

		List lstValidations = eValidationProcessor.elements("validation");

		if (lstValidations == null || lstValidations.isEmpty()) {
			this.appendErrorMsg(sbErrorMsg, "validation");
			return null;
		}

		Map validationMap = new HashMap(lstValidations.size());
		String validationType = null;
		String validationClass = null;
		for (Iterator it = lstValidations.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			validationType = XmlParserUtil.getMustAttributeValue(element, "type");
			validationClass = XmlParserUtil.getMustValue(element, "class");
			// Keys keep their original case; a repeated type overwrites the earlier class.
			validationMap.put(validationType, validationClass);
		}
		return validationMap;
	}

	/**
	 * Parse the 'result-types' tag, returns Map instance or null if parse
	 * failed
	 */
	private Map parseResultTypes(Element resultTypesProcess,
			StringBuffer sbErrorMsg) {
		if (resultTypesProcess == null) {
			this.appendErrorMsg(sbErrorMsg, "result-types");
			return null;
		}

		List lstResultTypes = resultTypesProcess.elements("result-type");
		if (lstResultTypes == null || lstResultTypes.isEmpty()) {
			this.appendErrorMsg(sbErrorMsg, "result-type");
			return null;
		}

		Map mapResultTypes = new HashMap(lstResultTypes.size());
		String resultTypeName = null;
		String resultTypeClass = null;
		for (Iterator it = lstResultTypes.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			// Both name and class are read as attributes here, whereas the other sections read
			// class as element content through getMustValue.
			resultTypeName = XmlParserUtil.getMustAttributeValue(element,
					"name");
			resultTypeClass = XmlParserUtil.getMustAttributeValue(element,
					"class");
			mapResultTypes.put(resultTypeName, resultTypeClass);
		}
		return mapResultTypes;
	}

	private void appendErrorMsg(StringBuffer sbErrorMsg, String name) {
		// A separator is added only between entries: appending "context" and then "result-types"
		// gives "context, result-types".
		if (sbErrorMsg.length() > 0) {
			sbErrorMsg.append(", ");
		}
		sbErrorMsg.append(name);
	}

	private String getLanguageInfo(String name) {
		return LanguageUtil.getInfo(name);
	}
}
