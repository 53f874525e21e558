package com.evtetec.config.action.impl;

import com.evtetec.config.action.ActionLogInfo;

/**
 * Implementation of <code>ActionLogInfo</code> that is used to configure and provide
 * logging information for actions.
 */
public class ActionLogInfoImpl implements ActionLogInfo {

    /**
     * 是否写日志。
     */
    private boolean writeLog;

    /**
     * 扩展的字段。
     */
    private String logExtend;

    /**
     * 表示在请求服务的哪个执行环节中写日志。在此说明一下：
     * 若在日志配置中写为如下样式：
     * <pre>
     * &lt;log&gt;
     *   &lt;execOrder&gt;2&lt;/execOrder&gt;
     *   &lt;writeLog&gt;true&lt;/writeLog&gt;
     *   &lt;logExtend&gt;&lt;/logExtend&gt;
     * &lt;/log&gt;
     * </pre>
     * 则表示在执行“验证前”和“验证后”都要写日志。但在程序解析时会把它拆分成两行。
     */
    private String execOrder;

    /**
     * Get the value of execOrder
     */
    public String getExecOrder() {
        return execOrder;
    }

    /**
     * Set the value of execOrder
     */
    public void setExecOrder(String execOrder) {
        // Must not be null once the object reaches ConfigActionInfoImpl.initLogsInfo, which calls
        // equals on it. Exactly "2" is split there into one entry for "0" and one for "1". Other
        // values are kept as they are.
        this.execOrder = execOrder;
    }

    /**
     * Get the value of logExtend
     */
    public String getLogExtend() {
        return logExtend;
    }

    /**
     * Set the value of logExtend
     */
    public void setLogExtend(String logExtend) {
        this.logExtend = logExtend;
    }

    /**
     * Returns true if the action has log.
     * @return true if this action has log
     */
    public boolean isWriteLog() {
        return writeLog;
    }

    /**
     * Determines if this action has log.
     * @param writeLog true if this action has log.
     */
    public void setWriteLog(boolean writeLog) {
        // Defaults to false until set.
        this.writeLog = writeLog;
    }

}
