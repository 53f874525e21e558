/*
 * Supplies the Oracle pieces of the dialect: the template array handed out by getKey, a paging
 * wrapper, and a query listing the current user's tables. Paging nests the caller's query inside a
 * row_number window and keeps the rows whose number falls in the page's inclusive range.
 */
package com.evtetec.db.sql;

import java.util.List;

public class OracleDiaect extends AbstractSQLDiaect {

	/**
	 * Entries are positional and line up with the array in SqlServerDiaect; both keep the replace
	 * template at index 8, with HZSQL_TMP_ placeholders for its arguments.
	 */
	private static String[] oracle = {
			" || ",
			"sysdate",
			"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd')",
			"to_char(HZSQL_TMP_PARA,'hh24-mi-ss')",
			"substr",
			"add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO)",
			"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_NO)", "length",
			"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
			"to_char(HZSQL_TMP_PARA,'yyyy-mm')",
			"to_char(HZSQL_TMP_PARA,'yyyy')",
			"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24-mi-ss')",
			"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24:mi')" };

	@Override
	protected String[] getKey() {
		return oracle;
	}
	
	public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize,
			List lstConditions) {
		// Page 2 of size 10 gives rows 11 through 20, and both bounds are used inclusively below.
		int iRowBegin = (iPageNo - 1) * iPageSize + 1;
		int iRowEnd = iPageNo * iPageSize;

		StringBuffer strPaginationSQL = new StringBuffer();

		strPaginationSQL.append("select * from ("); //top level
		strPaginationSQL
				.append("select row_number() over(order by rownum) as rownumber_, a.* from (");
		strPaginationSQL.append(strSQL);
		strPaginationSQL.append(") a) b where b.rownumber_ >= ")
				.append(iRowBegin);
		strPaginationSQL.append(" and b.rownumber_ <= ").append(iRowEnd);

		return strPaginationSQL.toString();
	}

	public String getTableNameSql() {
		return "select table_name from user_tables order by table_name";
	}
	
	/**
	 * Prints page 1 of size 10 for a sample join.
	 */
	public static void main(String[] args) {
		OracleDiaect db = new OracleDiaect();
		String strSQL = "select distinct r.id,r.res_name,r.res_type,r.res_code,r.order_no,r.comments " +
				"from TP_HORIZON_resource r, TP_HORIZON_User au where r.id = au.res_id and au.user_id='1' and (au.res_type=2 or au.res_type=0) " +
				"order by id";
		String s = db.getPaginationSQL(strSQL, 1, 10, null);
		System.out.println(s);
	}

}
