/*
 * Supplies MySQL templates using date_format, date_add with INTERVAL, and substring. Concatenation
 * is rewritten by renaming the call to MySQL's concat function rather than joining with an
 * operator. Pagination uses "limit offset,count", and main prints a concat rewrite.
 */
package com.evtetec.db.sql;

import java.util.List;

public class MysqlDiaect extends AbstractSQLDiaect{

	/**
	 * Entry 0 is not read by this class's deal_HZSQL_CONCAT, which renames the function instead.
	 */
	private static String[] mysql = {" + ","now()",
	"date_format(HZSQL_TMP_PARA,'%Y-%m-%d')","time_format(HZSQL_TMP_PARA,'%H-%i-%S')",
	"substring","date_add(HZSQL_TMP_PARA_DATE,INTERVAL HZSQL_TMP_PARA_NO MONTH)",
	"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR)","length",
	"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
	"date_format(HZSQL_TMP_PARA,'%Y-%m')","date_format(HZSQL_TMP_PARA,'%Y')",
	"date_format(HZSQL_TMP_PARA,'%Y-%m-%d %H-%i-%S')","date_format(HZSQL_TMP_PARA,'%Y-%m-%d %H:%i')"};

	protected String[] getKey(){
        return mysql;
    }

  //limit 0,10表示从第0位开始，10表示查几行数据
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions){


    	StringBuffer strPaginationSQL = new StringBuffer();
    	// Page 3 with size 10 gives " limit 20,10".
    	int iRowBegin = (iPageNo-1) * iPageSize;
    	strPaginationSQL.append(strSQL).append(" limit ").append(iRowBegin).append(",").append(iPageSize);

    	return strPaginationSQL.toString();
    }

    public String getTableNameSql(){
    	return "show tables";
    }

    /**
     * Renames every HZSQL_CONCAT, keeping the arguments as written. For example, main's query
     * becomes select concat(name , '__',  login_name) from TO_HORIZON_USER.
     */
    public String deal_HZSQL_CONCAT(String sql)
    {
        return sql.replaceAll("HZSQL_CONCAT","concat");
    }

    public static void main(String[] args) {
    	MysqlDiaect md = new MysqlDiaect();
		String sql = "select HZSQL_CONCAT(name , '__',  login_name) from TO_HORIZON_USER";
		sql = md.deal_HZSQL_CONCAT(sql);
		System.out.println(sql);
	}
}
