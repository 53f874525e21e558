/*
 * Reads a data-exchange XML configuration file with dom4j and turns its elements into
 * DataExchangeConfigItem objects for subclasses. parse(String) checks that the file exists, reads
 * it, remembers the path only on success and hands the root element to the subclass's
 * parse(Element); reloadConfigInfo rereads the remembered path. Helper methods build an item from
 * a named child element with class, description and param children. Read failures are reported
 * through getMessage instead of exceptions, and extending Observable lets subclasses publish their
 * results to registered observers.
 */
package com.evtetec.components.dataexchange.parser;

import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.config.parse.ConfigurationException;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public abstract class AbstractDataExchangeConfigParser extends Observable {

	private static final Logger logger = Logger.getLogger(AbstractDataExchangeConfigParser.class);
	
	/**
	 * Set only after a file has been read successfully, so reloadConfigInfo rereads the last good
	 * file.
	 */
	private String configXmlFilePath;
	/**
	 * Written only on failure paths; successful calls leave it unchanged.
	 */
	private String message;
	
	/**
	 * 获取未解析成功的详细描述信息。
	 */
	public String getMessage() {
		return message;
	}
	
	public boolean parse(String configXmlFilePath) throws ConfigurationException{
		return parse(configXmlFilePath, Boolean.FALSE.booleanValue());
	}
	
	public boolean reloadConfigInfo() throws ConfigurationException{
		return parse(configXmlFilePath, Boolean.TRUE.booleanValue());
	}
	
	public String getParsedPath() {
		return this.configXmlFilePath;
	}
	
	/**
	 * 解析配置文件。
	 * @param configXmlFilePath：配置文件的绝对路径。
	 */
	private boolean parse(String configXmlFilePath, boolean isReload) throws ConfigurationException {
		// 读取配置文件
		Document doc = null;
		try{
			File configFile = new File(configXmlFilePath);
			if (!configFile.exists()) {
				throw new FileNotFoundException("[HORIZON] Not existed data-exchange config file: " + configXmlFilePath);
			}
			SAXReader reader = new SAXReader();
			// Turns off resolution of external general and parameter entities. If the parser
			// rejects either feature, only a warning is logged and reading goes on.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException se) {
				// 解析器不支持这些特性时按原方式读取
				logger.warn("Unable to disable external entities: " + se.getMessage());
			}
			doc = reader.read(configFile);
		}catch (DocumentException de) {
			de.printStackTrace();
			this.message = "读取配置文件时发生 DocumentException 异常。文件：" + configXmlFilePath;
		}catch (FileNotFoundException ex) {
			ex.printStackTrace();
			this.message = "不存在的配置文件。文件：" + configXmlFilePath;
		}

		// A missing or unreadable file gives false with message set, and the previously remembered
		// path is kept.
		if (doc == null) {
			return false;
		}
		this.configXmlFilePath = configXmlFilePath;
		
		// 获取根节点
		Element root = doc.getRootElement();

		return parse(root);
	}
	
	protected abstract boolean parse(Element root);

	protected DataExchangeConfigItem parseDataExchange(String strIdentifier, Element eDataExchange, String elementName) {
		return parseDataExchange(strIdentifier, eDataExchange, elementName, false);
	}

	/**
	 * Returns null when the element is absent or its class child is missing or blank. An absent
	 * element is recorded in message only when isMustItem is true, while a blank class is always
	 * recorded.
	 */
	protected DataExchangeConfigItem parseDataExchange(String strIdentifier, Element eDataExchange, String elementName, boolean isMustItem) {
		Element element = eDataExchange.element(elementName);
		if(element==null){
			if (isMustItem) {
				this.message = "未配置" + elementName + "元素。identifier: " + strIdentifier;
				logger.error(this.message);
			}
			return null;
		}
		String className = getValue(element, "class");
		if(className==null || className.trim().length()==0){
			this.message = "未配置" + elementName + "标签的class子标签值。identifier: " + strIdentifier;
			logger.error("The 'class' is null or empty. identifier: " + strIdentifier);
			return null;
		}
		String description = getValue(element, "description");
		Map mapParams = getParams(element);
		DataExchangeConfigItem deci = new DataExchangeConfigItem();
		deci.setClassName(className);
		deci.setDescription(description);
		deci.setMapParams(mapParams);
		return deci;
	}

	protected String getValue(Element parentElement, String childElementName) {
		Element e = parentElement.element(childElementName);
		if(e == null){
			return null;
		}
		return e.getTextTrim();
	}

	/**
	 * Collects param children as name to value. Entries without a name are skipped, values may be
	 * null, and the first of duplicate names wins, so a=1 followed by a=2 gives {a=1}. The result
	 * is an empty map when there are no params.
	 */
	protected Map getParams(Element parentElement) {
		List lstParams = parentElement.elements("param");
		if(lstParams==null || lstParams.isEmpty()){
			return new HashMap(0);
		}
		
		Map mapParams = new HashMap(lstParams.size());
		String name;
		String value;
		int len = lstParams.size();
		for (int i=0; i<len; i++) {
			Element eParam = (Element)lstParams.get(i);
			name = getValue(eParam, "name");
			value = getValue(eParam, "value");
			
			if(name==null){
				logger.error("没有定义<name>标签或没有标签值。");
				continue;
			}
			
			if(!mapParams.containsKey(name)){
				mapParams.put(name, value);
			}else{
				logger.error("被忽略掉的重复的参数名称: " + name);
			}
		}
		
		return mapParams;
	}

}
