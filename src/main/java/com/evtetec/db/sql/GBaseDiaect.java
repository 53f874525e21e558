/*
 * Supplies GBase templates, the same Oracle-style functions as the DM dialect. Pagination uses the
 * "limit offset,count" form, and the table list comes from information_schema.
 */
package com.evtetec.db.sql;

import java.util.List;

public class GBaseDiaect extends AbstractSQLDiaect{
	
	private static String[] GBase = {" || ","sysdate",
	"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd')","to_char(HZSQL_TMP_PARA,'hh24-mi-ss')",
	"substr","add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO)",
	"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_NO)","length",
	"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
	"to_char(HZSQL_TMP_PARA,'yyyy-mm')", "to_char(HZSQL_TMP_PARA,'yyyy')",
	"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24-mi-ss')", "to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24:mi')"};
	
	protected String[] getKey(){
        return GBase;
    }
	
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions){    	
    	StringBuffer strPaginationSQL = new StringBuffer();
    	int iRowBegin = (iPageNo-1) * iPageSize;
    	// The offset comes first here. Page 3 with size 10 gives " limit 20,10".
    	strPaginationSQL.append(strSQL).append(" limit ").append(iRowBegin).append(",").append(iPageSize);
    	return strPaginationSQL.toString();
    }
    
    public String getTableNameSql(){
    	return "select table_name from information_schema.tables order by table_name";
    }
}
