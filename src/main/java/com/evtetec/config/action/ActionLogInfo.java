/*
 * One logging entry of an action, grouped under its exec order by ConfigActionInfo.getLogInfo.
 */
package com.evtetec.config.action;

public interface ActionLogInfo {

    String getExecOrder();

    String getLogExtend();

    boolean isWriteLog();

}
