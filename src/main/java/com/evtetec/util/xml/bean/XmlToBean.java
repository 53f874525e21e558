package com.evtetec.util.xml.bean;

import java.util.List;

/**
 * XML转换为JavaBean对象、对象数组或对象列表。
 */
public interface XmlToBean extends XmlBean {

	/**
	 * @return Object 第一个JavaBean对象，无数据时为null
	 */
	Object toBean();

	/**
	 * @param objArray 指定类型的数组
	 * @return Object[] JavaBean对象数组
	 */
	Object[] toBeanArray(Object[] objArray);

	/**
	 * @return List JavaBean对象列表
	 */
	List toBeanList();
}
