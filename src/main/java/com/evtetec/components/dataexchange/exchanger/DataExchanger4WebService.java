/*
 * Sends one piece of data to a JAX-WS web service through a CXF client proxy built from
 * configuration. exchange checks its input and the service_url parameter, splits the content into
 * an identifier and a payload with DataExchangeXmlTool, chooses the service interface, and then
 * calls service on the proxy and returns its result. Each failure before that call is logged and
 * gives false.
 */
package com.evtetec.components.dataexchange.exchanger;

import com.evtetec.components.dataexchange.AbstractDataExchangeConfigParams;
import com.evtetec.components.dataexchange.DataExchangeXmlTool;
import com.evtetec.components.dataexchange.ws.DataExchangeService;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.log4j.Logger;

public class DataExchanger4WebService extends AbstractDataExchangeConfigParams implements DataExchanger {

	private static final Logger logger = Logger.getLogger(DataExchanger4WebService.class);

	public boolean exchange(Object dataContent) {
		if(dataContent==null){
			logger.error("非法的参数：数据内容为null。");
			return false;
		}
		String serviceUrl = getParam("service_url");
		if(serviceUrl==null || serviceUrl.trim().length()==0){
			logger.error("非法的配置参数：未配置 service_url 或 配置值为空。");
			return false;
		}
		serviceUrl = serviceUrl.trim();
		
		// The content is passed as its toString form. A null array means nothing was parsed;
		// otherwise element 0 is the exchange identifier and element 1 the payload.
		String[] datas = DataExchangeXmlTool.parseXml(dataContent.toString());
		if(datas==null){
			logger.error("未解析获得XML数据内容。");
			return false;
		}
		String identifier = datas[0];
		String strDataContent = datas[1];
		if(identifier==null || identifier.trim().length()==0){
			logger.error("非法的参数：数据交换标识为null或空值。");
			return false;
		}
		
		String serviceInterface = getParam("service_interface");
		String strIsOriginalData = getParam("isOriginalData");
		if (serviceInterface==null || serviceInterface.trim().length()==0) {
			serviceInterface = DataExchangeService.class.getName();
			if(logger.isDebugEnabled()){
				logger.debug("使用默认的服务接口。");
			}
		}
		// Only the text true, in any letter case, turns the flag on: TRUE gives true, while yes or
		// an absent parameter gives false.
		boolean isOriginalData = strIsOriginalData!=null && "true".equals(strIsOriginalData.toLowerCase());
		
		DataExchangeService service = getDataExchangeService(serviceInterface, serviceUrl);
		if (service == null) {
			logger.error("未获得数据交换服务对象。");
			return false;
		}
		boolean isOk = service.service(identifier, strDataContent, isOriginalData);
		
		if (isOk) {
			if(logger.isDebugEnabled()){
				logger.debug("数据交换成功。");
			}
		}else {
			logger.error("数据交换失败。");
		}
		return isOk;
	}
	
	/**
	 * Builds a client proxy for the named interface at the given address. Any failure, including
	 * an unknown class name or a proxy that is not a DataExchangeService, is printed and gives
	 * null.
	 */
	private DataExchangeService getDataExchangeService(String serviceInterface, String serviceUrl){
		try {
			Class clazz = Class.forName(serviceInterface);
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setServiceClass(clazz);
			factory.setAddress(serviceUrl);
			DataExchangeService s = (DataExchangeService) factory.create();
			return s;
		}catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
