/*
 * Supplies KingBase templates, using CURRENT_DATE for the system date. Pagination appends
 * limit/offset, and the table list is limited to base tables in the current schema.
 */
package com.evtetec.db.sql;

import java.util.List;

public class KingBaseDiaect extends AbstractSQLDiaect{
	
	private static String[] kingbase = {" || ","CURRENT_DATE",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd')","to_char(HZSQL_TMP_PARA,'hh24-mi-ss')",
		"substr","add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO)",
		"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_NO)","length",
		"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm')", "to_char(HZSQL_TMP_PARA,'yyyy')",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24-mi-ss')", "to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24:mi')"};
	
	protected String[] getKey(){
        return kingbase;
    }
	
    //KingBase 使用 PostgreSQL 的语法：limit 每页行数 offset 起始行
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions){    	
    	StringBuffer strPaginationSQL = new StringBuffer();
    	// Page 3 with size 10 gives " limit 10 offset 20", and page 1 starts at offset 0.
    	int iRowBegin = (iPageNo-1) * iPageSize;
    	strPaginationSQL.append(strSQL).append(" limit ").append(iPageSize).append(" offset ").append(iRowBegin);
    	return strPaginationSQL.toString();
    }

	public String getTableNameSql() {
		return "select table_name from information_schema.tables where table_schema=current_schema() and table_type='BASE TABLE' order by table_name";
	}
}
