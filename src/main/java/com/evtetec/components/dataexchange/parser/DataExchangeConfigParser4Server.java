/*
 * Reads the server side of the data-exchange configuration. The optional default-data-receiver
 * element is first turned into an item and set directly on the server factory singleton, or null
 * is set there when the element is absent. Each data-exchange element then becomes a
 * DataExchangeConfigItemsServer keyed by identifier, with receiver, formatter, protector and
 * compressor items that may each be null. The finished map goes to the same factory, which the
 * constructor registered as observer.
 */
package com.evtetec.components.dataexchange.parser;

import com.evtetec.components.dataexchange.DataExchangeConfigItemsServerFactory;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsServer;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.ConfigurationException;
import org.dom4j.Attribute;
import org.dom4j.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 本组件配置信息的解析器（服务端）。
 */
public class DataExchangeConfigParser4Server extends AbstractDataExchangeConfigParser implements ConfigInfoParser {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DataExchangeConfigParser4Server.class);
	/**
	 * Name of the root child element read as the default receiver definition.
	 */
	public static final String DefaultDataReceiverIdentifier = "default-data-receiver";
	
	public DataExchangeConfigParser4Server() {
		addObserver(DataExchangeConfigItemsServerFactory.getInstance());
	}
	

	protected boolean parse(Element root) {
		//解析默认的数据接收程序
		Element eDefaultDataReceiver = root.element(DefaultDataReceiverIdentifier);
		if (eDefaultDataReceiver != null) {
			// Class and description are stored as found and may be null when their child elements
			// are absent.
			String className = getValue(eDefaultDataReceiver, "class");
			String description = getValue(eDefaultDataReceiver, "description");
			Map mapParams = getParams(eDefaultDataReceiver);
			DataExchangeConfigItem deci = new DataExchangeConfigItem();
			deci.setClassName(className);
			deci.setDescription(description);
			deci.setMapParams(mapParams);
			
			DataExchangeConfigItemsServerFactory.getInstance().setDefaultDataReceiverConfigItem(deci);
		}else{
			if (logger.isDebugEnabled()) {
				logger.debug("提示：未配置默认的数据接收程序。");
			}
			// Setting null clears a default kept from an earlier parse, so a reload without this
			// element removes it.
			DataExchangeConfigItemsServerFactory.getInstance().setDefaultDataReceiverConfigItem(null);
		}
		
		//解析数据接收点的配置信息
		Map mapDataExchangeConfigItems;
		List lstDataExchanges = root.elements("data-exchange");
		// Unlike the client parser, the empty map is still published, so observers are notified
		// even when no entries are configured.
		if(lstDataExchanges == null || lstDataExchanges.isEmpty()){
			mapDataExchangeConfigItems = new HashMap(0);
		}else{
			mapDataExchangeConfigItems = new HashMap(lstDataExchanges.size());
			
			String identifier;
			int len = lstDataExchanges.size();
			for (int i=0; i<len; i++) {
				Element eDataExchange = (Element)lstDataExchanges.get(i);
				// A missing or blank identifier throws an unchecked ConfigurationException that
				// stops the parse before any notification, while the default receiver set above
				// stays in place.
				Attribute attrIdentifier = eDataExchange.attribute("identifier");
				if(attrIdentifier == null){
					String msg = "Not existed attribute 'identifier' with the <data-exchange> tag.";
					logger.error(msg);
					throw new ConfigurationException(msg, "");
				}
				identifier = attrIdentifier.getText().trim();
				
				if(identifier.length()==0){
					String msg = "The attribute 'identifier' is empty with the <data-exchange> tag.";
					logger.error(msg);
					throw new ConfigurationException(msg, "");
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug((i+1) + ". identifier: " + identifier);
				}
				
				// The receiver is optional here; when absent it is only noted at debug level and
				// stored as null.
				DataExchangeConfigItem deciDataReceiver = parseDataExchange(identifier, eDataExchange, "data-receiver");
				if (deciDataReceiver == null) {
					if(logger.isDebugEnabled()){
						logger.debug("未配置数据接收程序。identifier: " + identifier);						
					}
				}
				DataExchangeConfigItem deciDataFormatter = parseDataExchange(identifier, eDataExchange, "data-formatter");
				DataExchangeConfigItem deciDataProtector = parseDataExchange(identifier, eDataExchange, "data-protector");
				DataExchangeConfigItem deciDataCompressor = parseDataExchange(identifier, eDataExchange, "data-compressor");
				
				DataExchangeConfigItemsServer decis = new DataExchangeConfigItemsServer();
				// A repeated identifier overwrites the earlier entry.
				mapDataExchangeConfigItems.put(identifier, decis);
				decis.setDataFormatterConfigItem(deciDataFormatter);
				decis.setDataProtectorConfigItem(deciDataProtector);
				decis.setDataCompressorConfigItem(deciDataCompressor);
				decis.setDataReceiverConfigItem(deciDataReceiver);
			}
		}
		
		// setChanged must come before notifyObservers, or Observable skips the notification.
		setChanged();
		notifyObservers(mapDataExchangeConfigItems);
		
		return true;
	}

}
