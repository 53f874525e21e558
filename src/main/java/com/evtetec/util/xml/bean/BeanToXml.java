package com.evtetec.util.xml.bean;

import java.io.OutputStream;
import java.io.Writer;

/**
 * JavaBean对象(或对象列表)转换为XML。
 */
public interface BeanToXml extends XmlBean {

	/**
	 * @return String XML字符串
	 */
	String toXml();

	/**
	 * 将XML写入输出流
	 * @param outputStream OutputStream
	 */
	void toXml(OutputStream outputStream);

	/**
	 * 将XML写入Writer
	 * @param writer Writer
	 */
	void toXml(Writer writer);
}
