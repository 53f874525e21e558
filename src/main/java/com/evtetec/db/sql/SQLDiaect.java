/*
 * Declares what a database dialect supplies: one deal_ method per HZSQL_ function, plus deal_null,
 * each taking SQL text and returning a string; a pagination builder taking page number, page size
 * and a condition list; a table-name query; and a list of function names.
 */
package com.evtetec.db.sql;

import java.util.List;

/**
 * 数据库方言: 分页、表名查询与 HZSQL_* 函数的改写
 */
public interface SQLDiaect {

    String deal_null(String sql);

    String deal_HZSQL_CONCAT(String sql);

    String deal_HZSQL_REPLACE(String sql);

    String deal_HZSQL_INSTR(String sql);

    String deal_HZSQL_ADDMONTH(String sql);

    String deal_HZSQL_GETTIME(String sql);

    String deal_HZSQL_GETDATE(String sql);

    String deal_HZSQL_GETYM(String sql);

    String deal_HZSQL_GETYEAR(String sql);

    String deal_HZSQL_GETDATETIME(String sql);

    String deal_HZSQL_GETSYSDATE(String sql);

    String deal_HZSQL_LENGTH(String sql);

    String deal_HZSQL_SUBSTR(String sql);

    String getPaginationSQL(String sql, int pageNo, int pageSize, List lstConditions);

    String getTableNameSql();

    String[] getDBMSFunction();
}
