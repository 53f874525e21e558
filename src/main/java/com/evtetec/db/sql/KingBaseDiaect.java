package com.evtetec.db.sql;

import java.util.List;

public class KingBaseDiaect extends AbstractSQLDiaect{
	
	private static String[] kingbase = {" || ","CURRENT_DATE",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd')","to_char(HZSQL_TMP_PARA,'hh24-mi-ss')",
		"substr","add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO)",
		"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_NO)","length",
		"translate(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm')", "to_char(HZSQL_TMP_PARA,'yyyy')",
		"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24-mi-ss')"};
	
	protected String[] getKey(){
        return kingbase;
    }
	
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions){    	
    	System.out.println("[" + this.getClass().getName() + "][ERROR] " + "未实现 " +
    			"public String getPaginationSQL(String strSQL, int iPageSize, int iPageNume, List lstConditions)方法。");
    	return null;
    }

	public String getTableNameSql() {
		System.out.println("[" + this.getClass().getName() + "][ERROR] " + "未实现 " +
			"public String getTableNameSql()方法。");
        return null;
	}
}
