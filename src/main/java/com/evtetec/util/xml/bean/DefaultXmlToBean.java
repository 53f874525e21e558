/*
 * Parses XML from a string, stream or reader into beans, using an XStream built on DomDriver with
 * the default security setup. The constructors only wrap the source in a BufferedReader; nothing
 * is read until toBeanList parses it and caches the resulting list. toBean and toBeanArray both go
 * through that cached list. Aliases must be set before the first read; setAlias also permits the
 * class through XStream security and discards any cached result.
 */
package com.evtetec.util.xml.bean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 作用：该类提供从XML数据转换为JavaBean对象或JavaBean对象列表的功能。<br>
 * 用法步骤：<br>
 * 一、实例化本对象。<br>
 * 二、调用setAlias(String aliasName, Class beanClass)方法设置别名，设置后，XML元素name为该方法的第一个参数aliasName，
 * 对应的VO为该方法的第二个参数beanClass。<br>
 * 三、根据需要，调用toBean()、toBeanArray(Object[])或toBeanList()方法。<br>
 * </p>
 */
class DefaultXmlToBean extends AbstractXmlBean implements XmlToBean {
    private static final Logger LOGGER = Logger
	    .getLogger(DefaultXmlToBean.class);

    private XStream xStream;

    /**
     * Stays null when the constructor input is null or blank; transform then returns EMPTY_LIST
     * instead of parsing.
     */
    private Reader xmlReader;

    private List lstBeans;

    /**
     * <p>
     * 作用：指定XML文件内容
     * </p>
     * 
     * @param xmlContents
     *                XML文件内容
     */
    public DefaultXmlToBean(String xmlContents) {
	// A string of only whitespace is treated the same as a null string.
	if (xmlContents == null || xmlContents.trim().length() <= 0) {
	    LOGGER.error("XML字符串为null或空");
	} else {
	    this.xmlReader = new BufferedReader(new StringReader(xmlContents));
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：指定XML文件内容(以流的形式)
     * </p>
     * 
     * @param xmlInputStream
     *                XML文件内容的流
     */
    public DefaultXmlToBean(InputStream xmlInputStream) {
	if (xmlInputStream != null) {
	    // The InputStreamReader is built without a charset, so bytes are decoded with the platform
	    // default.
	    this.xmlReader = new BufferedReader(new InputStreamReader(xmlInputStream));
	} else {
	    LOGGER.error("xmlInputStream对象为null");
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：指定Reader对象。
     * </p>
     * 
     * @param xmlReader
     *                Reader对象。
     */
    public DefaultXmlToBean(Reader xmlReader) {
	if (xmlReader != null) {
	    this.xmlReader = new BufferedReader(xmlReader);
	} else {
	    LOGGER.error("xmlReader对象为null");
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：实例化XStream对象(设置解析器)。
     * </p>
     */
    private void instanceXStream() {
	xStream = new XStream(new DomDriver());
	// The default security setup limits which types may be deserialized, so every bean class must
	// be permitted explicitly, which setAlias does.
	XStream.setupDefaultSecurity(xStream);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.AbstractXmlBean#getXStream()
     */
    protected XStream getXStream() {
	return xStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.AbstractXmlBean#setAlias(java.lang.String,
     *           java.lang.Class)
     */
    public void setAlias(String aliasName, Class beanClass) {
	super.setAlias(aliasName, beanClass);
	// Repeats the checks made in super.setAlias, so the type hierarchy is permitted only when an
	// alias was actually registered.
	if (aliasName != null && aliasName.trim().length() != 0
		&& beanClass != null) {
	    xStream.allowTypeHierarchy(beanClass);
	}
	// Dropping the cache makes the next toBeanList parse again with the new alias in effect.
	if (lstBeans != null) {
	    lstBeans = null;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.XmlToBean#toBean()
     */
    public Object toBean() {
	List lstRs = toBeanList();
	// An empty result gives null; otherwise only the first parsed bean is returned and the rest
	// are ignored.
	if (lstRs.isEmpty() == true) {
	    return null;
	}
	return lstRs.get(ZERO);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.XmlToBean#toBeanArray(java.lang.Object[])
     */
    public Object[] toBeanArray(Object[] objArray) {
	// Follows List.toArray(T[]): the given array is filled when it is large enough, otherwise a
	// new array of its runtime type is returned.
	return toBeanList().toArray(objArray);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.XmlToBean#toBeanList()
     */
    public List toBeanList() {
	// The reader is parsed only on the first call; later calls return the same list object.
	if (lstBeans == null) {
	    lstBeans = transform(xStream, xmlReader);
	}
	return lstBeans;
    }

    private List transform(XStream xStream, Reader xmlReader) {
	List lstBeans;
	if (xmlReader != null) {
	    Object object = xStream.fromXML(xmlReader);
	    // A list root is expected; any other root object is wrapped in a one-element list and a
	    // warning is logged.
	    if (object instanceof List) {
		lstBeans = (List) object;
	    } else {
		lstBeans = new ArrayList(ONE);
		lstBeans.add(object);
		LOGGER.warn("不合法的XML数据结构[XML根元素不是List]");
	    }
	} else {
	    // The shared empty list is non-null, so it is cached and later calls neither reparse nor
	    // log again.
	    lstBeans = EMPTY_LIST;
	    LOGGER.error("非正常现象，请查看构造方法输出的信息。");
	}
	return lstBeans;
    }
}
