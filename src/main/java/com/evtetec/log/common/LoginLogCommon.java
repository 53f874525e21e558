/*
 * Writes one login or logout record, built from a session's SessionValueItem map, through
 * OperatorLogInnerFactory under the type "login". The two public methods differ only in the type
 * word. Nothing is written when no log-info is configured or the map is null.
 */
package com.evtetec.log.common;

import java.util.Date;
import java.util.Map;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.LogInfo;
import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.log.OperatorLogInnerFactory;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.DateUtil;
import com.evtetec.util.OnlineUserUtil;

/**
 * 登录/退出日志: 与操作日志相同, 按 configuration.xml 的 log-info 保存,
 * save-type 为 0 时写入 store-path 下的日志文件(login-yyyyMMdd.log), 否则写入 log4j。
 */
public class LoginLogCommon {

    /** 登录成功 */
    public static void saveLoginLogSuccess(Map sessionInfoMap) {
        saveLog("LOGIN", sessionInfoMap);
    }

    /** 退出 */
    public static void saveLogoutLog(Map sessionInfoMap) {
        saveLog("LOGOUT", sessionInfoMap);
    }

    private static void saveLog(String type, Map sessionInfoMap) {
        LogInfo logInfo = ConfigurationInfoFactory.getConfigurationInfo().getLogInfo();
        if (logInfo == null || sessionInfoMap == null) {
            return;
        }
        // Falls back to second-precision time when the configuration gives no format.
        String timeFormat = logInfo.getTimeFormat() == null ? "yyyy-MM-dd HH:mm:ss" : logInfo.getTimeFormat();
        // The line holds tab-separated time, type, user id, user name, login name, department name
        // and client IP. A missing entry prints as "null" through string concatenation.
        String line = DateUtil.formatDateTime(new Date(), timeFormat) + '\t' + type
            + '\t' + value(sessionInfoMap, AppConstant.HZ_SESSION_USER_ID) + '\t' + value(sessionInfoMap, AppConstant.HZ_SESSION_USER_NAME)
            + '\t' + value(sessionInfoMap, AppConstant.HZ_SESSION_LOGIN_NAME) + '\t' + value(sessionInfoMap, AppConstant.HZ_SESSION_DEPT_NAME)
            + '\t' + value(sessionInfoMap, OnlineUserUtil.KEY_CLIENT_IP);
        OperatorLogInnerFactory.saveLog("login", line + System.lineSeparator());
    }

    private static Object value(Map sessionInfoMap, String key) {
        Object item = sessionInfoMap.get(key);
        // Absent entries, or entries that are not SessionValueItem, give null rather than a
        // ClassCastException.
        return item instanceof SessionValueItem ? ((SessionValueItem) item).getValue() : null;
    }
}
