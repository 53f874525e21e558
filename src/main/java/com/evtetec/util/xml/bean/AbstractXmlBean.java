/*
 * Shared base for the XML/bean converters: it registers XStream aliases and derives a class's
 * simple name, and relies on each subclass to supply its own XStream through getXStream. setAlias
 * logs bad arguments and returns instead of throwing, so an invalid alias is skipped without any
 * error reaching the caller.
 */
package com.evtetec.util.xml.bean;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 作用： XML与JavaBean的转换器的抽象类<br>
 * 场合： 所有实现了XmlToBean或BeanToXml接口的类所必须继承的抽象类<br>
 * </p>
 */
abstract class AbstractXmlBean implements XmlBean {
	private static final Logger LOGGER = Logger
			.getLogger(AbstractXmlBean.class);
	private static final String DOT="."; 
	/**Integer 0*/	
	protected static final int ZERO=0;
	/**Integer 1*/	
	protected static final int ONE=1;	
	/**常量,空列表对象,长度为0的List*/
	protected static final List EMPTY_LIST=new ArrayList(0);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetec.util.xml.bean.XmlBean#setAlias(String, Class)
	 */
	public void setAlias(String aliasName, Class beanClass) {
		if (aliasName == null || aliasName.trim().length() == 0) {
			LOGGER.error("别名为null或空");
			return;
		}
		if (beanClass == null) {
			LOGGER.error(aliasName + "别名对应的class为null");
			return;
		}
		// 获取XStream对象
		XStream xs = getXStream();
		// A subclass may return null here, in which case the alias is dropped without a log entry.
		if (xs == null) {
			return;
		}
		xs.alias(aliasName, beanClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetec.util.xml.bean.XmlBean#getClassName(java.lang.Class)
	 */
	public String getClassName(Class beanClass) {
		if (beanClass == null) {
			return null;
		}
		String name = beanClass.getName();
		// For "a.b.Foo" lastIndexOf gives 3 and substring(4) yields "Foo"; a default-package class
		// gives -1 and keeps its whole name; a nested class keeps its "$" part, e.g. "a.B$C"
		// becomes "B$C".
		int idx = name.lastIndexOf(DOT);
		name = name.substring(idx + ONE);
		return name;
	}
	
	/**
	 * 获取XStream对象实例.
	 * 子类必须实现此方法,以便在本类中引用.
	 * @return XStream对象实例
	 */
	protected abstract XStream getXStream();

}
