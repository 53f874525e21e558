package com.evtetec.util.xml.bean;

/**
 * XML与JavaBean转换器的公共接口。
 */
public interface XmlBean {

	/**
	 * 设置XML元素名称(别名)与JavaBean类的对应关系。
	 * @param aliasName XML元素名称
	 * @param beanClass JavaBean类
	 */
	void setAlias(String aliasName, Class beanClass);

	/**
	 * 返回类的简单名称(不含包名)。
	 * @param beanClass 类
	 * @return String
	 */
	String getClassName(Class beanClass);
}
