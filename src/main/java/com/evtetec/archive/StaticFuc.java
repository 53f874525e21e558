/*
 * Holds shared checks run around archiving. They test whether a string has content, whether two
 * arrays pair up, whether a table exists in the archive database or has the archive flag column,
 * and whether the system and archive databases are of the same type. The archive table list is
 * cached in a static field on first use.
 */
package com.evtetec.archive;

import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.InvalidIdentifierException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StaticFuc {
    private static final Logger LOGGER = Logger.getLogger(StaticFuc.class);
    /**
     * Filled by checkTableIfExsit and reused while non-empty; an empty result leads to another
     * lookup on the next call.
     */
    private static List tablesInArchive = new ArrayList(0);

    /**
     * 字符串非空判断
     *
     * @param value
     * @return
     */
    public static boolean checkIfExsit(String value) {
        // Blank text, whitespace-only text and the literal text "null" all count as absent, so a
        // form value of "null" is treated like an empty one.
        if (value == null || value.length() == 0 || value.trim().length() == 0 || value.equals("null")) {
            return false;
        }
        return true;
    }

    /**
     * 判断数组长度是否相等
     *
     * @param arr1 数组1
     * @param arr2 数组2
     * @return
     */
    public static boolean checkIfEqual(String[] arr1, String[] arr2) {
        // Only the lengths are compared; if either array is null, or both are, the result is
        // false.
        if (arr1 != null && arr2 != null) {
            if (arr1.length != arr2.length) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断表名在归档库是否存在
     *
     * @param tableName 业务表或者业务子表
     */
    public static boolean checkTableIfExsit(String tableName) {
        if (tablesInArchive.isEmpty()) {
            tablesInArchive = Access.getTableNames(StaticVar.archiveIdentifier);
        }
        int n = tablesInArchive.size();
        for (int i = 0; i < n; i++) {
            // Case-insensitive, so "t_a" matches an archive table listed as "T_A".
            if (tableName.equalsIgnoreCase(tablesInArchive.get(i).toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断业务表是否有"是否归档"字段
     *
     * @param appTableName 业务表或者业务子表
     */
    public static boolean checkArchiveFlag(String appTableName) {
        boolean isOk = false;
        Map tableField = Access.getTableColumnMsg(appTableName.toUpperCase(), false);
        if (tableField == null) {
            LOGGER.error("无法获取业务表字段！");
            return false;
        }
        Iterator it = tableField.keySet().iterator();
        while (it.hasNext()) {
            String fieldName = (String) it.next();
            // Column names are compared case-sensitively with StaticVar.archiveColumnName; the
            // loop keeps going after a match, but the result stays true.
            if (fieldName.equals(StaticVar.archiveColumnName)) {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * 获得数据库类型。
     *
     * @return String
     */
    public static String getDBType() {
        // Returned as "ORACLE" if the default identifier lookup throws, since that exception is
        // only printed.
        String dbType = "Oracle";
        try {
            dbType = DBConfigInfoHelper.getDatabaseType(DBConfigInfoHelper.getDefaultDatabaseIdentifier());
        } catch (InvalidIdentifierException e) {
            e.printStackTrace();
        }
        return dbType.toUpperCase();
    }

    /**
     * 判断系统库跟归档库是否同质
     *
     * @return
     */
    public static boolean checkArchiveIdentifer() {
        try {
            String dbType = getDBType();
            // Only this lookup can reach the catch below, because getDBType handles its own
            // exception. Both types are upper-cased, so "Oracle" and "ORACLE" compare equal.
            String archiveDBType = DBConfigInfoHelper.getDatabaseType(StaticVar.archiveIdentifier).toUpperCase();

            if (dbType.equals(archiveDBType)) {
                return true;
            } else {
                LOGGER.error("系统数据库与归档数据库不属于同质数据库，不能执行归档操作！系统数据库类型：" + dbType + "；归档数据库类型：" + archiveDBType + "。");
                return false;
            }
        } catch (InvalidIdentifierException e) {
            LOGGER.error("没有获得归档数据链接配置！", e);
            return false;
        }
    }
}
