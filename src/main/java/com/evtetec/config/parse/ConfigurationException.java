/*
 * A HorizonException raised for configuration errors.
 */
package com.evtetec.config.parse;

import com.evtetec.exception.HorizonException;

/**
 * 配置文件解析异常
 */
public class ConfigurationException extends HorizonException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, String detail) {
        // Joins message and detail with no separator, e.g. a prefix ending in ": " plus "url"
        // gives one message ending in ": url".
        super(message + detail);
    }
}
