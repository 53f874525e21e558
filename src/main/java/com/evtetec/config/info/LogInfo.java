/*
 * Log settings, all as strings: level, save type, store path and time format.
 */
package com.evtetec.config.info;

public interface LogInfo {

    String getLogLevel();

    String getSaveType();

    String getStorePath();

    String getTimeFormat();

}
