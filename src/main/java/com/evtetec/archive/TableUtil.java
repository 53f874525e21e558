/*
 * Lists database table names and builds column lists and SQL text for copying a table's rows.
 * Table names are cached in static lists shared by all callers. The instance methods each fetch
 * column metadata again and turn it into a comma-separated column list with matching placeholders.
 */
package com.evtetec.archive;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 业务表筛选工具类
 */
public class TableUtil {
    private static final Logger LOGGER = Logger.getLogger(TableUtil.class);

    /**
     * Both caches are filled once and then returned as the same list objects, so a caller that
     * modifies a returned list changes what later callers see.
     */
    private static List appTable = new ArrayList(0);
    private static List allTable = new ArrayList(0);

    /**
     * 获取所有业务表，排除表名含t_hzdrp的表
     *
     * @return List
     */
    public static List getAllAppTable() {
        if (!appTable.isEmpty()) {
            return appTable;
        }
        if (allTable.isEmpty()) {
            allTable = Access.getTableNames();
        }

        int n = allTable.size();
        for (int i = 0; i < n; i++) {
            String tableName = (String) allTable.get(i);
            // Case-insensitive substring test, so "T_HZDRP_LOG" and "x_t_hzdrp" are both excluded.
            if (tableName.toLowerCase().indexOf("t_hzdrp") == -1) {
                appTable.add(tableName);
            }
        }
        return appTable;
    }

    /**
     * 获取所有table表
     *
     * @return List
     */
    public static List getAllTableName() {
        if (allTable.isEmpty()) {
            allTable = Access.getTableNames();
        }
        return allTable;
    }

    /**
     * 备份过程中，根据表名得到列名拼接字符串
     *
     * @param tableName
     * @return String
     */
    public String getColumnNamesByTable(String tableName) {
        // Concatenating with "" turns the first list item into a String.
        return sqlColumnsStr(tableName).get(0) + "";
    }

    /**
     * 备份过程中，生成查询语句
     *
     * @param tableName 业务表名
     * @return String 返回查询语句
     */
    public String querySQLStr(String tableName) {
        List paraLst = sqlColumnsStr(tableName);
        String bakStr = "select ";
        bakStr += paraLst.get(0) + " from " + tableName;
        return bakStr;
    }

    /**
     * 备份过程中，生成插入语句
     *
     * @param tableName
     * @return
     */
    public String insertSQLStr(String tableName) {
        List paraLst = sqlColumnsStr(tableName);
        String bakStr = "insert into ";
        // For columns ID and NAME of table T, this gives insert into T(ID,NAME) values(?,?).
        bakStr += tableName + "(" + paraLst.get(0) + ") values(" + paraLst.get(1) + ")";
        return bakStr;
    }

    /**
     * 业务表查询或者插入使用字符串拼接
     *
     * @param tableName
     *            需要查询或者插入的业务表名
     * @return List （第一项为逗号分隔的字段名；第二项为对应个数的"?"占位符）
     */
    private List sqlColumnsStr(String tableName) {
        List bakLst = new ArrayList(2);
        String bakStr = "";
        String bakQ = "";
        Map colMap = Access.getTableColumnMsg(tableName, false);
        Iterator iter = colMap.keySet().iterator();
        while (iter.hasNext()) {
            // Column order follows the iteration order of the map from Access. The leading comma
            // added on each pass is cut off below, and a table with no columns leaves both strings
            // empty.
            bakStr += "," + iter.next();
            bakQ += ",?";
        }
        if (bakStr.length() > 0) {
            bakStr = bakStr.substring(1);
            bakQ = bakQ.substring(1);
        }
        bakLst.add(bakStr);
        bakLst.add(bakQ);
        return bakLst;
    }
}
