/*
 * Writes operator-log lines for the current request according to the log-info configuration.
 * autoSaveOperatorLog reads the request's log context and builds one tab-separated line for each
 * action that asks to be logged, then hands the whole block to saveLog. saveLog either appends it
 * to a per-day file or passes it to log4j. isDefineLog lets callers check that a save type is
 * configured.
 */
package com.evtetec.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.config.info.LogInfo;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.DateUtil;

/**
 * 按 configuration.xml 的 log-info 保存操作日志:
 * save-type 为 0 时写入 store-path 下的日志文件(operator-yyyyMMdd.log), 否则写入 log4j。
 */
public class OperatorLogInnerFactory {
    private static final Logger logger = Logger.getLogger(OperatorLogInnerFactory.class);

    public static boolean isDefineLog() {
        LogInfo logInfo = ConfigurationInfoFactory.getConfigurationInfo().getLogInfo();
        return logInfo != null && logInfo.getSaveType() != null;
    }

    public static void autoSaveOperatorLog(List lstLogInfo) {
        OperatorLogContext olc = ContextFactoryProxy.getAbstractContext().getOperatorLogContext();
        LogInfo logInfo = ConfigurationInfoFactory.getConfigurationInfo().getLogInfo();
        // Nothing is written when no log context was set for this request or when log-info is
        // absent.
        if (olc == null || logInfo == null) {
            return;
        }
        // Without a time-format setting, each line's timestamp uses yyyy-MM-dd HH:mm:ss.
        String timeFormat = logInfo.getTimeFormat() == null ? "yyyy-MM-dd HH:mm:ss" : logInfo.getTimeFormat();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lstLogInfo.size(); i++) {
            ActionLogInfo ali = (ActionLogInfo) lstLogInfo.get(i);
            // Actions with isWriteLog false are skipped. A list in which none is enabled leaves
            // the buffer empty, and the early return below then fires.
            if (!ali.isWriteLog()) {
                continue;
            }
            // A line holds the current time, then the action's exec order, the request's user id,
            // name, department, IP, operation time, method, URI and result, then the action's
            // extension text and the SQL parameter map. Null fields print as the text null.
            sb.append(DateUtil.formatDateTime(new Date(), timeFormat)).append('\t')
              .append(ali.getExecOrder()).append('\t')
              .append(olc.getUserId()).append('\t').append(olc.getUserName()).append('\t')
              .append(olc.getDeptName()).append('\t').append(olc.getIp()).append('\t')
              .append(olc.getOperTime()).append('\t').append(olc.getHttpRequestType()).append('\t')
              .append(olc.getHttpRequestResource()).append('\t').append(olc.getOperResult()).append('\t')
              .append(ali.getLogExtend()).append('\t').append(olc.getMapSqlParameters())
              .append(System.lineSeparator());
        }
        if (sb.length() == 0) {
            return;
        }
        saveLog("operator", sb.toString());
    }

    /**
     * 按 log-info 保存日志文本: save-type 为 0 时追加到 store-path 下的 &lt;prefix&gt;-yyyyMMdd.log, 否则写入 log4j
     */
    public static void saveLog(String prefix, String text) {
        LogInfo logInfo = ConfigurationInfoFactory.getConfigurationInfo().getLogInfo();
        // Any save type other than "0", including null, goes to log4j at the configured level. An
        // unrecognized level name falls back to INFO. Trimming drops the trailing line separator.
        if (!"0".equals(logInfo.getSaveType())) {
            logger.log(Level.toLevel(logInfo.getLogLevel(), Level.INFO), text.trim());
            return;
        }
        File dir = new File(logInfo.getStorePath());
        // The result of mkdirs is ignored. If the directory cannot be created, opening the file
        // below fails and the IOException is logged, not thrown.
        dir.mkdirs();
        // The file name is the prefix, a hyphen, today's date as eight digits in yyyyMMdd order,
        // and .log, so each day gets a new file.
        File file = new File(dir, prefix + "-" + DateUtil.formatDateTime(new Date(), "yyyyMMdd") + ".log");
        // Locking on the class serializes appends from concurrent calls in this JVM, so blocks
        // from different requests do not interleave within one file.
        synchronized (OperatorLogInnerFactory.class) {
            // The stream opens in append mode, adding to the day's file, and try-with-resources
            // closes the writer even when the write fails.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                w.write(text);
            } catch (IOException ex) {
                logger.error("保存日志失败: " + file, ex);
            }
        }
    }
}
