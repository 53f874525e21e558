/*
 * Contract for parsing configuration from a path, reloading it, and reporting the parsed path;
 * both actions return a boolean and may throw ConfigurationException.
 */
package com.evtetec.config.parse;

/**
 * 配置文件解析器
 */
public interface ConfigInfoParser {

    boolean parse(String path) throws ConfigurationException;

    boolean reloadConfigInfo() throws ConfigurationException;

    String getParsedPath();
}
