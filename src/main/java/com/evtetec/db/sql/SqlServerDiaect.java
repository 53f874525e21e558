/*
 * Turns queries into SQL Server forms: the template array returned by getKey, a REPLACE marker
 * handler, and ROW_NUMBER paging that SqlServer2000Diaect builds on. getPaginationSQL rejects bad
 * input. getPaginationSQLFor2005 then collapses whitespace and separates the query body from its
 * ORDER BY list, working per branch for UNION queries, or infers that list from the select
 * columns. Finally, getFullPagingSql wraps the body in a numbered derived table filtered to the
 * page's inclusive row range.
 */
package com.evtetec.db.sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SqlServerDiaect extends AbstractSQLDiaect {

	private static Logger logger = Logger
			.getLogger(SqlServerDiaect.class);
	
	private static final String keywordSelect = "select ";
	private static final String keywordFrom = " from ";
	private static final String STAR = "*";
	private static final String COMMA = ",";
	private static final String AS = " as ";
	private static final String SPACE = " ";
	private static final String AS2 = ")as ";
	private static final String rightKh = ")";
	private static final String regexAS = "\\s+as\\s+";
	private static final String regexAS2 = "\\)\\s*as\\s+";
	private static final String regexRightKh = "\\)\\s*";
	/**
	 * Greedy up to the last dot, so 'dbo.t.col' loses 'dbo.t.' in one match and leaves 'col'.
	 */
	private static final String regex_Replace_PreffixColumn_Alias = "[^\\s,]+\\.";
	private static final String regex_union = "\\s+union\\s+";
	
	private static final String BRACKET_LEFT = "(";
	private static final String BRACKET_RIGHT = ")";
	/**
	 * The date templates use style 20 (yyyy-mm-dd hh:mi:ss) and cut it by char length: 10 keeps
	 * the date, 7 the year and month, 4 the year, 19 the full stamp and 16 stops at minutes.
	 */
	private static String[] sqlserver = {
			" + ",
			"getdate()",
			"convert(char(10),HZSQL_TMP_PARA,20)",
			"convert(char(8),HZSQL_TMP_PARA,108)",
			"substring",
			"dateadd(mm,HZSQL_TMP_PARA_NO,HZSQL_TMP_PARA_DATE)",
			"charindex(HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_NO)", "len",
			"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",
			"convert(char(7),HZSQL_TMP_PARA,20)",
			"convert(char(4),HZSQL_TMP_PARA,20)",
			"convert(char(19),HZSQL_TMP_PARA,20)",
			"convert(char(16),HZSQL_TMP_PARA,20)" };
	
	@Override
	protected String[] getKey() {
		return sqlserver;
	}

	/**
	 * Rewrites every match of the base-class pattern at index 8: the argument text is split by
	 * splitargs, and argments[1], [2] and [3] fill the source, search and replacement placeholders
	 * of sqlserver[8].
	 */
	@Override
	public String deal_HZSQL_REPLACE(String sql) {
		Pattern p = Pattern.compile(hzoasqlexp[8]);
		Pattern argp = Pattern.compile(arg_1);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		String formula = "";
		StringBuffer sb = new StringBuffer();
		while (result) {
			Matcher argm = argp.matcher(m.group(0).toString());
			if (argm.find()) {
				String[] argments = splitargs(argm.group(0).toString());

				if (!argments[1].equals("")) {
					formula = sqlserver[8]
							.replace("HZSQL_TMP_SOURCE_STR", argments[1]);
					formula = formula.replace("HZSQL_TMP_SEARCH_STR",
							argments[2]);
					formula = formula.replace("HZSQL_TMP_REPLACEMENT_STR",
							argments[3]);
				}

			}
			// quoteReplacement makes any dollar sign or backslash in the arguments land literally
			// instead of being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));
			result = m.find();
		}
		m.appendTail(sb);

		return sb.toString();
	}

	/**
	 * A null SQL gives null; a page number or size below 1, or blank SQL, gives the input back
	 * unpaged. lstConditions is not touched here.
	 */
	public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {
		if (strSQL == null) {
			logger.error("非法的SQL语句(Invalid sql): null");
			
			return null;
		}

		if(iPageNo < 1) {
			logger.error("非法的页号(Invalid page number): " + iPageNo);
			
			return strSQL;
		}

		if(iPageSize < 1) {
			logger.error("非法的每页记录数(Invalid page size): " + iPageSize);
			
			return strSQL;
		}
		
		strSQL = strSQL.trim();

		if(strSQL.length() == 0) {
			logger.error("SQL语句为空(The sql is empty)");

			return strSQL;
		}

		return getPaginationSQLFor2005(strSQL, iPageNo, iPageSize);
	}
	
	/**
	 * Fetch pagination sql for sqlserver 2005 and above.
	 * 
	 * @param strSql
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	private String getPaginationSQLFor2005(String strSql, int pageNo, int pageSize) {
		// Page 2 of size 10 gives end 20 and start 11.
		int endRecoderNo = pageNo * pageSize;
		int startRecoderNo = endRecoderNo - pageSize + 1;

		String querySql = null;
		String orderByColumns = null;
		// Line breaks become spaces and whitespace runs a single space, so the literal ' order by
		// ' search below can find the clause.
		String strSQL = strSql.replaceAll("[\r\n]", " ").replaceAll("\\s{2,}", " "); // remove extra line separator or space

		//query with union and strSQL like: select * from table1 union select * from table2
		Pattern pUnion = Pattern.compile(regex_union, Pattern.CASE_INSENSITIVE);
		Matcher mUnion= pUnion.matcher(strSQL);
		
		if (mUnion.find()) {
			String[] sqls = pUnion.split(strSQL);
			String[] preffixSql = new String[sqls.length]; // sql without order by
			StringBuffer sbOrderByColumns = new StringBuffer(); // columns to be order by column
			
			for (int i = 0, len = sqls.length; i < len; i++) {
				if (sqls[i].length() == 0) {
					continue;
				}
				// Splits on order by followed by one of '(', ',', '+' or whitespace; that
				// character is consumed, so 'order by(a,b)' leaves 'a,b)' for the bracket trimming
				// later. The last piece is the sort list.
				String[] orderBys = sqls[i].split("(?i)\\s+order\\s+by[\\(,\\s+,]");
				preffixSql[i] = orderBys[0]; // if don't exist 'order by', the whole sql.
				
				int leng = orderBys.length;
				if (leng > 1) {
					String sOrderBy = orderBys[leng - 1].toLowerCase();
					sOrderBy = sOrderBy.replaceAll(regex_Replace_PreffixColumn_Alias, ""); //remove alias. like 'a.cid_1,b.id' to 'cid_1,id'.
					// A list is added only if the collected text does not already contain it, so
					// branches sorted by a.id and b.id contribute 'id' once.
					if (sbOrderByColumns.indexOf(sOrderBy) < 0) {
						if (sbOrderByColumns.length() > 0) {
							sbOrderByColumns.append(",");
						}
						sbOrderByColumns.append(sOrderBy);
					}
				}
			}
			// No branch had an ORDER BY, so the sort columns come from the first branch's select
			// list.
			if (sbOrderByColumns.length() == 0) {
				String selectColumns = getSelectColumns(preffixSql[0]);
				String strOrderByColumns = getParsedOrderByColumns(selectColumns);
				sbOrderByColumns.append(strOrderByColumns);
			}
			orderByColumns = sbOrderByColumns.toString();
			
			//concat all sql.
			StringBuffer sbQuerySql = new StringBuffer(preffixSql[0]);
			// Branches are rejoined without their ORDER BY clauses, since SQL Server rejects ORDER
			// BY inside a derived table without TOP; the sort moves into ROW_NUMBER instead.
			if (preffixSql.length > 1) {
				for (int i = 1, len = preffixSql.length; i < len; i++) {
					sbQuerySql.append(" union ").append(preffixSql[i]);
				}
			}
			querySql = sbQuerySql.toString();	
		} else {
			// the last matcher group: " order by " 
			String keywordOrderBy = " order by ";
			int orderIndex = strSQL.toLowerCase().lastIndexOf(keywordOrderBy);
			if(orderIndex < 0) { // not exist keyword order by
				querySql = strSQL.trim();
				String selectColumns = getSelectColumns(strSQL);
				orderByColumns = getParsedOrderByColumns(selectColumns);
			} else {
				querySql = strSQL.substring(0, orderIndex).trim();
				orderByColumns = strSQL.substring(orderIndex + keywordOrderBy.length());
				// Qualifiers are dropped because the outer ROW_NUMBER sorts over derived table a,
				// where the inner table aliases are not visible.
				orderByColumns = orderByColumns.replaceAll(regex_Replace_PreffixColumn_Alias, ""); //remove alias. like 'a.cid_1,b.id' to 'cid_1,id'.
			}
		}
		orderByColumns = orderByColumns.trim();
		if (orderByColumns.startsWith(BRACKET_LEFT)) {
			orderByColumns = orderByColumns.substring(1); //sql like 'order by(a,b,c)' => 'a,b,c)'
		}
		if (orderByColumns.endsWith(BRACKET_RIGHT)) {
			orderByColumns = orderByColumns.substring(0, orderByColumns.length() -1);// remove ')'.
		}
		orderByColumns = orderByColumns.trim();
		
		return getFullPagingSql(querySql, orderByColumns, startRecoderNo, endRecoderNo);
	}
	
	/**
	 * Fetch column core with a sql like:select columns : {'name,id','a.uid,b.id','u.* ,id'}
	 * 
	 * @param sql
	 * @return
	 */
	private String getSelectColumns(String sql) {
		// Requires 'select ' with a trailing space, and throws an unchecked exception instead of
		// returning the SQL as the paging checks do.
		int idxSelect = sql.trim().toLowerCase().indexOf(keywordSelect);
		if (idxSelect < 0) {
			throw new RuntimeException("Invalid sql: Not existed 'select' in the sql: " + sql);
		}
		int idxFrom = SqlUtil.findComparedIndex4FirstSelect(sql, keywordFrom);
		return sql.substring(idxSelect + keywordSelect.length(), idxFrom);
	}
	
	private String getParsedOrderByColumns(String selectColumns) {
		// Only an exact '*' maps to id, so a list like 'u.* ,id' goes through the column parsing
		// below.
		if (STAR.equals(selectColumns)) { //columns equal to: select * from 
			return "id"; //select * from => select * from order by id
		}
		
		selectColumns = selectColumns.replaceAll(regex_Replace_PreffixColumn_Alias, ""); //remove 'a.cid_1,b.id' to 'cid_1,id'.
		selectColumns = selectColumns.trim();
		if (selectColumns.length() > 0) {
			// For 'ai.a,b,(select e from te) as ee' the qualifier goes first, then each comma
			// piece yields its alias or name, giving 'a,b,ee'.
			String [] columns = selectColumns.split("\\" + COMMA);
			StringBuffer sbColumns = new StringBuffer();
			for (int i = 0, len = columns.length; i < len; i++) {
				String column = columns[i].trim().toLowerCase();
				String tmpColumn;
				if (column.lastIndexOf(AS) > 0) { //columns with 'as' like: columns: {'abc+1 as a'}
					String[] cols = column.split(regexAS);
					tmpColumn = cols[cols.length - 1];
				} else if (column.lastIndexOf(AS2) > 0) { //columns with 'as' like: columns: {'(abc+1a)as columnname'}
					String[] cols = column.split(regexAS2);
					tmpColumn = cols[cols.length - 1];
				} else if (column.lastIndexOf(rightKh) > 0) {//columns with ')' like: columns: {'(abc+1a)'}
					String[] cols = column.split(regexRightKh);
					tmpColumn = cols[cols.length - 1].trim();
				} else if (column.lastIndexOf(SPACE) > 0) {//columns with ' ' like: columns: {'abc+1a c'}
					String[] cols = column.split(SPACE);
					tmpColumn = cols[cols.length - 1];
				} else {
					tmpColumn = column;
				}
				if (sbColumns.length() > 0) {
					sbColumns.append(COMMA);
				}
				sbColumns.append(tmpColumn);
			}
			selectColumns = sbColumns.toString();
		}
		return selectColumns;
	}
	
	/**
	 * The window numbers the rows of derived table a, and between is inclusive at both ends;
	 * rownumber_ stays as an extra column in every result row.
	 */
	private String getFullPagingSql(String sql, String orderByColumns, int startRecoderNo, int endRecoderNo) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from (select ROW_NUMBER() OVER(order by ");
		sbSql.append(orderByColumns);
		sbSql.append(") rownumber_, a.* from (");
		sbSql.append(sql);
		sbSql.append(") a) b where b.rownumber_ between ");
		sbSql.append(startRecoderNo).append(" and ").append(endRecoderNo);
		return sbSql.toString();
	}

	/**
	 * Lists user tables from sysobjects, where xtype 'u' marks user tables.
	 */
	public String getTableNameSql() {
		return "select name from sysobjects where xtype='u'";
	}
	
	/**
	 * Pages a two-branch UNION with no ORDER BY, page 2 of size 10, so the sort columns are
	 * inferred from the first branch.
	 */
	public static void main(String[] args) {
		String sql = "";
		sql = "select ai.a,b,c,d,(select e from te) as ee from t_hzcms_article_info ai";
		sql += " union select ai.a,b,c,d,(select e from te) as ee from t_hzcms_article_info ai";
		SqlServerDiaect sqlDiaect = new SqlServerDiaect();
		String sql1 = sqlDiaect.getPaginationSQL(sql, 2, 10, null);
		System.out.println(sql1);
	}
}
