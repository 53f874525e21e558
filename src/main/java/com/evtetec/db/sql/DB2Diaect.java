/*
 * Adapts the HZSQL templates to DB2 and builds paged queries. Month arithmetic uses DB2 labeled
 * durations, so the ADDMONTH override adds a MONTH or MONTHS suffix. Pagination wraps the query
 * and numbers its rows with rownumber() over(). main prints a sample paged query.
 */
package com.evtetec.db.sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Diaect extends AbstractSQLDiaect{

	/**
	 * The posstr template has no slot for the third INSTR argument, and the date formats are cut
	 * to length with LEFT.
	 */
	private static String[] db2 = {" || " , "current timestamp",
		"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),10)",
		"RIGHT(TO_CHAR(HZSQL_TMP_PARA,'HH24:MI:SS'),8)","substr",
		"HZSQL_TMP_PARA_DATE + HZSQL_TMP_PARA_NO",
		"posstr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR)",
		"length","replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
		"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),7)",
		"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),4)",
		"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),19)",
		"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),16)"};

	protected String[] getKey(){
        return db2;
    }

	/**
	 * Example: HZSQL_ADDMONTH(d, 3) becomes d + 3 MONTHS, and a count that trims to "1" gives d +
	 * 1 MONTH.
	 */
	public String deal_HZSQL_ADDMONTH(String sql) {
		Pattern p = Pattern.compile(hzoasqlexp[5]);
        Pattern argp = Pattern.compile(arg_1);
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if(!result) return sql;
        String formula = "";
        StringBuffer sb = new StringBuffer();
    	while(result){
    		Matcher argm = argp.matcher(m.group(0).toString());
    		if(argm.find()){
    			String[] argments = splitargs(argm.group(0).toString());
    			if(!argments[1].equals("")){

    				formula = db2[5].replace("HZSQL_TMP_PARA_DATE", argments[1]);
    				formula = formula.replace("HZSQL_TMP_PARA_NO", argments[2]);
    				if(argments[2].trim().equals("1")){
    					formula = formula + " MONTH";
    				}else{
    					formula = formula + " MONTHS";
    				}
    			}
    		}
    		m.appendReplacement(sb, Matcher.quoteReplacement(formula));
    		result = m.find();
    	}
    	m.appendTail(sb);
    	return sb.toString();
	}

	/**
	 * Example: page 2 with size 20 gives end 40 and start 21. The query must contain "select" in
	 * some case: any text before it is kept in front of the wrapper, and without it the substring
	 * call fails on index -1.
	 */
	public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {
		int endRecoderNo = iPageNo * iPageSize;
		int startRecoderNo = endRecoderNo - iPageSize + 1;
		int startOfSelect = strSQL.toLowerCase().indexOf("select");
		StringBuffer pagingSelect = new StringBuffer( strSQL.length()+100 )
		.append( strSQL.substring(0, startOfSelect) )
		.append( "select * from ( " ) 	//$NON-NLS-1$
		.append( "select rownumber() over(" ); 	//$NON-NLS-1$
		//row_number()
		pagingSelect.append( getRowNumber(strSQL));
		pagingSelect.append(") as rownumber_, row_.* from (") //$NON-NLS-1$
		.append( strSQL.substring(startOfSelect) )
		.append(") as row_" );
		pagingSelect.append( " ) as temp_" );	//$NON-NLS-1$
		pagingSelect.append( " where rownumber_ between " ).append( startRecoderNo );	//$NON-NLS-1$
		pagingSelect.append( " and " ).append( endRecoderNo);					//$NON-NLS-1$
		return pagingSelect.toString();
	}

	public String getTableNameSql() {
		return "select   tabname   from   syscat.tables   where   tabschema   =   current   schema";
	}


	private String getRowNumber(String sql) {
		StringBuffer rownumber = new StringBuffer();

		return rownumber.toString();
	}

	private static boolean hasDistinct(String sql) {
		return sql.toLowerCase().indexOf("select distinct") >= 0;
	}

	/**
	 * Builds and prints the first page of 20 rows for a sample query.
	 */
	public static void main(String[] args)
	{
		DB2Diaect db = new DB2Diaect();
		String strSQL = "select * from TS_HORIZON_Dictionary where parent_id='root_node_id' and (active=0 or active=1) order by order_no";
		String s = db.getPaginationSQL(strSQL,1,20,null);
		System.out.println(s);
	}
}
