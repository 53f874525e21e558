/*
 * Receives an exchange payload for an identifier and runs it back through configured stages: the
 * public receive looks up the identifier's config items from DataExchangeConfigItemsServerFactory,
 * builds compressor, protector, formatter and receiver objects from them, and hands them to the
 * private receive, which fills missing stages with defaults. The payload is first turned into a
 * string and passed through DESEDE.decryptIt, then decompressed, decrypted, unformatted and given
 * to the receiver. A null at any stage stops the run with false. One shared instance is reached
 * through getInstance.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.compressor.DataCompressor;
import com.evtetec.components.dataexchange.compressor.DefaultDataCompressor;
import com.evtetec.components.dataexchange.formatter.DataFormatter;
import com.evtetec.components.dataexchange.formatter.DefaultDataFormatter;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsServer;
import com.evtetec.components.dataexchange.protector.DataProtector;
import com.evtetec.components.dataexchange.protector.DefaultDataProtector;
import com.evtetec.components.dataexchange.receiver.DataReceiver;
import com.evtetec.util.encrypt.DESEDE;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据交换接收处理。
 *  
 * <p>处理步骤：<br> 
 * <ol>
 * <li>根据标识符，动态加载格式化、加密、压缩、数据接收类对象；</li>
 * <li>解压缩 -> 解密 -> 解包 -> 数据接收</li>
 * </ol>
 * </p>
 * 
 */
public class DataExchangeServer extends DataExchangeCommon {
	private static final Logger logger = Logger.getLogger(DataExchangeServer.class);
	/**
	 * Created lazily by getInstance and shared by every caller; the class holds no other instance
	 * fields besides the logger.
	 */
	private static DataExchangeServer instance;
	
	private DataExchangeServer(){}
	
	/**
	 * Returns the existing instance at once; otherwise it creates the instance inside a lock on
	 * the class and checks again there, so two threads that both passed the first check do not
	 * both construct one.
	 */
	public static DataExchangeServer getInstance(){
		if ( instance != null){
			return instance;
		}
		if (instance == null) {
			synchronized (DataExchangeServer.class) {
				if (instance == null) {
					instance = new DataExchangeServer();
				}
			}
		}
		return instance;
	}

	/**
	 * 数据接收处理。
	 * @param identifier 数据交换标识符
	 * @param sData 接收到的数据
	 * @return return true - 成功；false - 失败；
	 */
	public boolean receive(String identifier, Serializable sData){
		if ( identifier == null){
			logger.error("非法参数：数据交换标识符 identifier为null");
			return false;
		}
		
		if ( sData == null){
			logger.error("非法参数：数据交换内容 sData为null");
			return false;
		}

		// The trimmed value is used for the lookup and the logs, so " order " and "order" look up
		// the same entry.
		identifier = identifier.trim();
		
		DataExchangeConfigItemsServerFactory f = DataExchangeConfigItemsServerFactory.getInstance();
		DataExchangeConfigItemsServer decis = f.getDataExchangeConfigItems(identifier);
		// An identifier with no server config is rejected here rather than run with default
		// stages.
		if ( decis == null){
			logger.error("不存在的数据交换标识符：" + identifier);
			return false;
		}

		DataExchangeConfigItem deciDataCompressor = decis.getDataCompressorConfigItem();
		DataExchangeConfigItem deciDataProtector = decis.getDataProtectorConfigItem();
		DataExchangeConfigItem deciDataFormatter = decis.getDataFormatterConfigItem();
		DataExchangeConfigItem deciDataReceiver = decis.getDataReceiverConfigItem();

		// A missing item leaves its stage null, and the private receive then substitutes the
		// default compressor, protector or formatter, the same as when the inherited factory
		// method returns null.
		DataCompressor dc = null;
		if ( deciDataCompressor != null){
			dc = newDataCompressor(deciDataCompressor);
		}

		DataProtector dp = null;
		if ( deciDataProtector != null){
			dp = newDataProtector(deciDataProtector);
		}

		DataFormatter df = null;
		if ( deciDataFormatter != null){
			df = newDataFormatter(deciDataFormatter);
		}
		
		DataReceiver dr = null;
		// Unlike the other stages, the receiver has no built-in default class: it falls back to
		// the factory's configured default item, and the call fails if neither exists.
		if ( deciDataReceiver == null){
			deciDataReceiver = DataExchangeConfigItemsServerFactory.getInstance().getDefaultDataReceiverConfigItem();
			if ( deciDataReceiver == null){
				logger.error("未配置 数据接收程序和默认的数据接收程序。 identifier: " + identifier);
				return false;
			}else{
				if ( logger.isDebugEnabled()){
					logger.debug("使用默认的数据接收程序。identifier: " + identifier);
				}
			}
		}

        // newDataReceiver yields null when newInstance gives null or the object does not implement
        // DataReceiver.
        dr = newDataReceiver(deciDataReceiver);
        if ( dr == null){
        	logger.error("数据接收对象为null. identifier: " + identifier);
        	return false;
        }
		
		boolean isOk = receive(identifier, sData, df, dp, dc, dr);
		if ( !isOk ){
			logger.error("接收交换数据失败。identifier: " + identifier);
		}
		return isOk;
	}
	
	/**
	 * 数据接收处理。
	 * @param identifier 数据交换标识符
	 * @param sData 接收到的数据
	 * @param df 数据格式化处理对象
	 * @param dp 数据保密处理对象
	 * @param dc 数据压缩处理对象
	 * @param dr 数据接收对象
	 * @return return true - 成功；false - 失败；
	 */
	private boolean receive(String identifier, 
			Serializable sData,
			DataFormatter df,
			DataProtector dp,
			DataCompressor dc,
			DataReceiver dr){

		// Each null stage gets a fresh default object, so a config with only a receiver still runs
		// the full pipeline.
		if ( dc == null){
			dc = new DefaultDataCompressor();
			if ( logger.isDebugEnabled()){
				logger.debug("使用默认的数据解压缩程序。identifier: " + identifier);
			}
		}
		if ( dp == null){
			dp = new DefaultDataProtector();
			if ( logger.isDebugEnabled()){
				logger.debug("使用默认的数据保护程序。identifier: " + identifier);
			}
		}
		if ( df == null){
			df = new DefaultDataFormatter();
			if ( logger.isDebugEnabled()){
				logger.debug("使用默认的数据格式化程序。identifier: " + identifier);
			}
		}
		
		// Stages run in a fixed order, each result feeding the next: string conversion with DESEDE
		// decryption, then decompress, decrypt and unformat.
		String strData = convertData(sData);
		if ( strData == null ){
			return false;
		}

		Object decompressDataObject = dc.decompress(strData);
		if ( decompressDataObject == null ){
			logger.error("解压缩后的数据对象为null.");
			return false;
		}
		
		Object decryptDataObject = dp.decrypt(decompressDataObject);
		if ( decryptDataObject == null ){
			logger.error("解密后的数据对象为null.");
			return false;
		}
		
		Object unformatDataObject = df.unformat(decryptDataObject);
		if ( unformatDataObject == null ){
			logger.error("解拆后的数据对象为null.");
			return false;
		}
		
		// The final result is whatever the receiver reports; every earlier null has already
		// returned false.
		return dr.receive(unformatDataObject);
	}

	/**
	 * 将接收到的数据对象转换为字符串并解密，非字符串对象使用其toString()方法。
	 * @param decompressDataObject 接收到的数据对象
	 * @return 解密后的字符串；toString()返回null时为null
	 */
	private String convertData(Object decompressDataObject){
		// Strings are decrypted directly, and other objects go through toString first. A null from
		// toString is the only case where this method itself returns null; whatever
		// DESEDE.decryptIt returns, null included, is passed back unchanged.
		String strData;
		if ( decompressDataObject instanceof java.lang.String ){
			strData = DESEDE.decryptIt((String)decompressDataObject);
		}else{
			strData = decompressDataObject.toString();
			if ( strData == null ){
				logger.error("对象所重写的toString()方法返回值为null.");
				return null;
			}
			strData = DESEDE.decryptIt(strData);
			if ( logger.isDebugEnabled()){
				logger.debug("调用对象的toString()方法转换数据为字符串。对象：" + decompressDataObject.getClass().getName());
			}
		}
		return strData;
	}
	
	/**
	 * 实例化数据接收对象。
	 * 
	 * @param deciDataReceiver 数据接收配置项信息
	 * @return 数据接收对象；实例化失败或类型不符时为null
	 */
    private DataReceiver newDataReceiver(DataExchangeConfigItem deciDataReceiver){
		// The configured params map is handed over through setParams before the receiver is
		// returned, so it is set up before receive is called.
		String className = deciDataReceiver.getClassName();
		Object obj = newInstance(className);
		if ( obj != null){
			if ( obj instanceof DataReceiver ){
				Map mapParams = deciDataReceiver.getMapParams();
				DataReceiver dataReceiver = (DataReceiver)obj;
				dataReceiver.setParams(mapParams);
				return dataReceiver;
			}
			logger.error("<data-receiver>标签中<class>标签配置了错误的实现类：未实现自" +
					DataReceiver.class.getName() + "接口");
		}
		return null;
	}
}
