/*
 * Mutable bean holding logging settings as raw strings: level, save type, time format and store
 * path. There is no parsing or validation, so each getter returns exactly what its setter
 * received, or null if that setter was never called.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.LogInfo;

public class LogInfoImpl implements LogInfo {
    private String logLevel;
    private String saveType;
    private String timeFormat;
    private String storePath;

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
