/*
 * Null-tolerant dom4j helpers for reading child element text and attributes; the Must variants
 * turn a missing element or attribute into a ConfigurationException that names it.
 */
package com.evtetec.config.parse;

import org.dom4j.Element;

/**
 * 配置文件解析的公用方法
 */
class XmlParserUtil {

    static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static boolean convertBoolean(String s) {
        // Only "true" in any case, after trimming, gives true; null, "yes" or "1" give false.
        return s != null && "true".equalsIgnoreCase(s.trim());
    }

    static String getOptionalValue(Element parent, String name) {
        Element e = parent == null ? null : parent.element(name);
        return e == null ? null : e.getTextTrim();
    }

    static String getMustValue(Element parent, String name) {
        String value = getOptionalValue(parent, name);
        // Only absence fails: a present but empty element yields "" because getTextTrim returns
        // the trimmed text.
        if (value == null) {
            throw new ConfigurationException("缺少配置元素: ", name);
        }
        return value;
    }

    static String getOptionalAttributeValue(Element e, String name) {
        return e == null ? null : e.attributeValue(name);
    }

    static String getMustAttributeValue(Element e, String name) {
        String value = getOptionalAttributeValue(e, name);
        if (value == null) {
            throw new ConfigurationException("缺少配置属性: ", name);
        }
        return value;
    }

    static void showMsg(String msg) {
        System.out.println(msg);
    }
}
