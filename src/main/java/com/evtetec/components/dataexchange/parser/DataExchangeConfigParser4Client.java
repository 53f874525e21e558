/*
 * Reads the client side of the data-exchange configuration. Each data-exchange element becomes a
 * DataExchangeConfigItemsClient keyed by its identifier attribute, holding items for exchanger,
 * provider, formatter, protector and compressor. The constructor registers the client factory
 * singleton as observer, and a successful parse hands it the complete map through notifyObservers.
 * An invalid entry aborts with ConfigurationException before notification, so observers never
 * receive a partial map.
 */
package com.evtetec.components.dataexchange.parser;

import com.evtetec.components.dataexchange.DataExchangeConfigItemsClientFactory;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsClient;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.ConfigurationException;
import org.dom4j.Attribute;
import org.dom4j.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 本组件配置信息的解析器（客户端）。
 */
public class DataExchangeConfigParser4Client extends AbstractDataExchangeConfigParser implements ConfigInfoParser {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DataExchangeConfigParser4Client.class);
	
	public DataExchangeConfigParser4Client() {
		addObserver(DataExchangeConfigItemsClientFactory.getInstance());
	}
	

	/**
	 * With no data-exchange element it returns true without notifying, so observers keep whatever
	 * they held before.
	 */
	protected boolean parse(Element root) {
		List lstDataExchanges = root.elements("data-exchange");
		if(lstDataExchanges == null || lstDataExchanges.isEmpty()){
			if(logger.isDebugEnabled()){
				logger.debug("没有<data-exchange>元素。");
			}
			return true;
		}
		
		Map mapDataExchangeConfigItems = new HashMap(lstDataExchanges.size());
		
		String identifier;
		boolean isMustItem = true;
		int len = lstDataExchanges.size();
		for (int i=0; i<len; i++) {
			Element eDataExchange = (Element)lstDataExchanges.get(i);
			Attribute attrIdentifier = eDataExchange.attribute("identifier");
			// This method declares no throws clause, so ConfigurationException travels out
			// unchecked through parse(String) and ends the whole parse.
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
			
			// The exchanger is the only mandatory part. If it is absent or its class is blank,
			// parsing aborts with the message left by parseDataExchange; the other four parts stay
			// null when absent.
			DataExchangeConfigItem deciDataExchanger = parseDataExchange(identifier, eDataExchange, "data-exchanger", isMustItem);
			if (deciDataExchanger == null) {
				throw new ConfigurationException(getMessage(), "");
			}
			DataExchangeConfigItem deciDataProvider = parseDataExchange(identifier, eDataExchange, "data-provider");
			DataExchangeConfigItem deciDataFormatter = parseDataExchange(identifier, eDataExchange, "data-formatter");
			DataExchangeConfigItem deciDataProtector = parseDataExchange(identifier, eDataExchange, "data-protector");
			DataExchangeConfigItem deciDataCompressor = parseDataExchange(identifier, eDataExchange, "data-compressor");
			
			DataExchangeConfigItemsClient decic = new DataExchangeConfigItemsClient();
			// A repeated identifier replaces the earlier entry, so the last definition wins.
			mapDataExchangeConfigItems.put(identifier, decic);
			decic.setDataProviderConfigItem(deciDataProvider);
			decic.setDataFormatterConfigItem(deciDataFormatter);
			decic.setDataProtectorConfigItem(deciDataProtector);
			decic.setDataCompressorConfigItem(deciDataCompressor);
			decic.setDataExchangerConfigItem(deciDataExchanger);
		}
		
		// setChanged is needed first, otherwise Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers(mapDataExchangeConfigItems);
		
		return true;
	}

}
