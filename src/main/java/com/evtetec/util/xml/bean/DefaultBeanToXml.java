/*
 * Serializes one bean, an array of beans or a list of beans to XML with XStream. Every constructor
 * normalizes its input into lstBeans, so the serialized root is always a list, and then builds a
 * fresh XStream of its own. Aliases registered through setAlias on that instance decide the
 * element names. The three toXml variants write the whole list; when the list is empty they return
 * "" or write nothing.
 */
package com.evtetec.util.xml.bean;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 作用：JavaBean转换成XML<br>
 * </p>
 */
class DefaultBeanToXml extends AbstractXmlBean implements BeanToXml {
    private static final Logger LOGGER = Logger
	    .getLogger(DefaultBeanToXml.class);

    private static final String EMPTY_STRING = "";

    private XStream xStream;

    /**
     * Never null after construction, because null or empty inputs are replaced by the shared
     * EMPTY_LIST.
     */
    private List lstBeans;

    /**
     * <p>
     * 作用：根据JavaBean对象实例化。
     * </p>
     * 
     * @param bean
     *                JavaBean对象
     */
    public DefaultBeanToXml(Object bean) {
	if (bean != null) {
	    // A single bean is still wrapped in a list, which gives the list root that
	    // DefaultXmlToBean treats as the valid shape.
	    lstBeans = new ArrayList(ONE);
	    lstBeans.add(bean);
	} else {
	    LOGGER.error("对象为null");
	    lstBeans = EMPTY_LIST;
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：根据JavaBean对象数组实例化
     * </p>
     * 
     * @param beans
     *                JavaBean对象数组。
     */
    public DefaultBeanToXml(Object[] beans) {
	if (beans != null && beans.length > ZERO) {
	    // Null elements are dropped, so {a, null, b} becomes [a, b]; an array holding only nulls
	    // leaves an empty list, and toXml then returns "".
	    List lstBeans = new ArrayList(beans.length);
	    for (int i = 0, len = beans.length; i < len; i++) {
		Object bean = beans[i];
		if (bean != null) {
		    lstBeans.add(bean);
		}
	    }
	    this.lstBeans = lstBeans;
	} else {
	    LOGGER.error("Bean对象数组为null或空");
	    this.lstBeans = EMPTY_LIST;
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：根据JavaBean对象列表生成。
     * </p>
     * 
     * @param lstBeans
     *                JavaBean对象列表
     */
    public DefaultBeanToXml(List lstBeans) {
	if (lstBeans != null) {
	    // The caller's list is kept by reference, so changes the caller makes after construction
	    // appear in later output.
	    this.lstBeans = lstBeans;
	} else {
	    LOGGER.error("对象列表为null");
	    this.lstBeans = EMPTY_LIST;
	}
	instanceXStream();
    }

    /**
     * <p>
     * 作用：实例化XStream对象
     * </p>
     */
    private void instanceXStream() {
	// Each converter gets its own XStream, so aliases set on one instance do not affect another.
	xStream = new XStream();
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
     * @see com.evtetec.util.xml.bean.BeanToXml#toXml()
     */
    public String toXml() {
	if (lstBeans == null || lstBeans.isEmpty() == true) {
	    return EMPTY_STRING;
	}
	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	xStream.toXML(lstBeans, baos);

	// new String(byte[]) decodes with the platform default charset.
	return new String(baos.toByteArray());

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.BeanToXml#toXml(java.io.OutputStream)
     */
    public void toXml(OutputStream outputStream) {
	if (lstBeans == null || lstBeans.isEmpty() == true) {
	    return;
	}
	if (outputStream == null) {
	    LOGGER.error("outputStream对象为null");
	    return;
	}

	xStream.toXML(lstBeans, outputStream);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtetec.util.xml.bean.BeanToXml#toXml(java.io.Writer)
     */
    public void toXml(Writer writer) {
	if (lstBeans == null || lstBeans.isEmpty() == true) {
	    return;
	}
	if (writer == null) {
	    LOGGER.error("writer对象为null");
	    return;
	}

	xStream.toXML(lstBeans, writer);
    }
}
