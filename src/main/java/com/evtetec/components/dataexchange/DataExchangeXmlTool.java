/*
 * Wraps an identifier and data content in a small codrp-data-exchange XML document and reads such
 * a document back into a two-element array. Before parsing, external entity and external DTD
 * loading are switched off wherever the parser supports those features.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.util.StringUtil;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class DataExchangeXmlTool {
	private static final Logger logger = Logger.getLogger(DataExchangeXmlTool.class);
	
	/**
	 * 转换为Xml格式。
	 * @return Xml格式字符串
	 */
	static String toXml(String identifier, String dataContent){
		// Both values go through StringUtil.encode before insertion; the identifier becomes the
		// data-exchange attribute and the content becomes its text.
		StringBuffer sbXml = new StringBuffer();
		sbXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbXml.append("<codrp-data-exchange>");
		sbXml.append("<data-exchange identifier=\"").
			append(StringUtil.encode(identifier)).
			append("\">");
		
		sbXml.append(StringUtil.encode(dataContent));
		
		sbXml.append("</data-exchange>");
		sbXml.append("</codrp-data-exchange>");

		return sbXml.toString();
	}
	
	/**
	 * Returns {identifier, dataContent}, with the identifier trimmed and the content as the
	 * element's raw text, or null when the XML does not parse or lacks the data-exchange element
	 * or its identifier attribute.
	 */
	public static String[] parseXml(String xml){
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			disableExternalEntities(reader);
			doc = reader.read(new StringReader(xml));
		} catch (DocumentException e) {
			logger.error("转换后的XML内容：" + xml);
			logger.error("原始对象类型：" + xml.getClass().getName());
			logger.error("原始对象：" + xml);
			e.printStackTrace();
			return null;
		}
		
		Element root = doc.getRootElement();
		Element eData = root.element("data-exchange");
		if ( eData == null){
			logger.error("XML格式错误：根节点下不存在data-exchange节点");
			return null;
		}
		
		Attribute attribute = eData.attribute("identifier");
		if ( attribute == null){
			logger.error("XML格式错误：data-exchange节点下不存在identifier属性（数据交换标识符）");
			return null;
		}
		String identifier = attribute.getText().trim();
		
		String dataContent = eData.getText();

		return new String[]{identifier, dataContent};
	}

	/**
	 * 禁止解析外部实体和外部DTD，防止XXE。
	 * @param reader XML读取对象
	 */
	private static void disableExternalEntities(SAXReader reader){
		// Each feature is set on its own; one the parser does not support is logged and skipped,
		// so the rest still apply.
		String[] features = new String[]{
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"};
		for (int i = 0; i < features.length; i++){
			try {
				reader.setFeature(features[i], false);
			} catch (SAXException e) {
				logger.warn("XML解析器不支持特性：" + features[i]);
			}
		}
	}

}
