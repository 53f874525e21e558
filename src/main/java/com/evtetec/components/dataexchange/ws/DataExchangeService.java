package com.evtetec.components.dataexchange.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * Overloaded Java methods need distinct WSDL operation names. The two-argument form is therefore
 * published as "originalService", and the other keeps its default name.
 */
@WebService
public interface DataExchangeService
{
	/** 数据交换服务。注意，originalDataContent值会自动被加密处理。
	 * @param identifier 数据交换标识符，不能为null或空值。
	 * @param originalDataContent 数据内容，不能为null，但可以为空值。
	 * @return boolean
	 */
	@WebMethod(operationName = "originalService")
	public boolean service(String identifier, String originalDataContent);
	
	/** 数据交换服务。注意，如果isOriginalDataContent为true，则dataContent的值会自动被加密处理。
	 * @param identifier 数据交换标识符，不能为null或空值。
	 * @param dataContent 数据内容，不能为null，但可以为空值。
	 * @param isOriginalDataContent dataContent是否为原始的数据内容，true表示dataContent为原始的数据内容，false值表示dataContent为加密过的数据内容。
	 * @return boolean
	 */
	public boolean service(String identifier, String dataContent, boolean isOriginalDataContent);
}
