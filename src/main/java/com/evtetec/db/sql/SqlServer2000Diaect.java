package com.evtetec.db.sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * SQL Server 2000 has no ROW_NUMBER, so later pages are cut out with TOP and ID NOT IN. The
 * queried rows need a column named ID.
 */
public class SqlServer2000Diaect extends SqlServerDiaect {
	private static Logger logger = Logger
			.getLogger(SqlServer2000Diaect.class);
	 
	@Override
	public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {
		// Null SQL returns null. A page number or size below 1, or blank SQL, returns the SQL
		// unpaged.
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

		return getPaginationSQLFor2000(strSQL, iPageNo, iPageSize, lstConditions);
	}
	
	private String getPaginationSQLFor2000(String strSql, int pageNo, int pageSize, List lstConditions) {
		if(pageNo == 1) {
			return getFirstPageSql(strSql, pageSize);
		} else {
			String sql = getAfterFirstPageSql(strSql, pageNo, pageSize);
			// the where clause appears twice in the generated sql, so the conditions are doubled
			if(lstConditions != null && !lstConditions.isEmpty()) {
				// The list is changed in place: [a,b] becomes [a,b,a,b], following the two copies
				// of the where clause in order. Page 1 leaves the list as is.
				lstConditions.addAll(lstConditions);
			}
			
			return sql;
		}
	}
	
	/**
	 * Get the sql of the first page.
	 * 
	 * @param strSQL  Searching sql.
	 * @param iPageSize  the capacity of a page.
	 * @return
	 */
	private String getFirstPageSql(String strSQL, int iPageSize) {
		//check the format of the sql
		String strTemSql = strSQL.toLowerCase();
		int idxSelect = strTemSql.indexOf("select");
		if (idxSelect == -1) {
			logger.error("非法的SQL语句（不存在select关键字）(Invalid search sql: not exist 'select').");
			return strSQL;
		}
		//select id,a,b,c from t
        //=>select top pagesize * from (select id,a,b,c from t) a
        //select id,a,b,c from t order by a (no order by in a derived table)
        //=>select top pagesize id,a,b,c from t order by a
        StringBuffer sb = new StringBuffer();
        if (!Pattern.compile("\\s+order\\s+by\\s+", Pattern.CASE_INSENSITIVE).matcher(strSQL).find()) {
            sb.append("select top ").append(iPageSize);
            sb.append(" * from (").append(strSQL).append(") a");
        } else {
            // With an order by, TOP is put right after the first select; +6 skips that word.
            sb.append(strSQL.substring(0, idxSelect)).append("select top ").append(iPageSize);
            sb.append(strSQL.substring(idxSelect + 6));
        }
		return sb.toString();
	}
	
	/**
	 * Get sql of the page which is over the first page.
	 * 
	 * @param strSQL Searching sql.
	 * @param iPageNo
	 * @param iPageSize
	 * @return
	 */
	private String getAfterFirstPageSql(String strSQL, int iPageNo, int iPageSize) {
		//非法空格转换为单个空格
		strSQL = strSQL.trim().replaceAll("\\s+", " "); 
		//check the format of the sql
		int idxSelect = strSQL.toLowerCase().indexOf("select");
		if (idxSelect == -1) {
			logger.error("Invalid search sql: not exist 'select'.");
			return strSQL;
		}
		
		int idxFrom = SqlUtil.findComparedIndex4FirstSelect(strSQL,"from");
		if (idxFrom == -1) {
			logger.error("Invalid sql: " + strSQL);
			
			return strSQL;
		}
		
		String strTemSql = strSQL;
		// position of the last "order by" in the sql
		int idxOrderBy = -1;
		Pattern p = Pattern.compile("\\s+order\\s+by\\s+", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strTemSql);
		while (m.find()) {
			idxOrderBy  = m.start();
		}

	   StringBuffer sb = new StringBuffer();
	   sb.append("select TOP ").append(iPageSize);
	   sb.append(strSQL.substring(idxSelect + 6, idxFrom));
	   sb.append(" from ");

	   // with a where clause, only the part between from and where is the table list
	   int idxWhere = SqlUtil.findComparedIndex4FirstSelect(strSQL, "where");
	   if (idxWhere > 0) {
		   // +4 and +5 skip the words from and where.
		   sb.append(strSQL.substring(idxFrom + 4, idxWhere));
	   } else if (idxOrderBy > 0) {
		   // the order by goes after the added where clause
		   sb.append(strSQL.substring(idxFrom + 4, idxOrderBy));
	   } else {
		   sb.append(strSQL.substring(idxFrom + 4));
	   }

	   // For "select a,b from t where x=? order by a", page 3 of size 10, this builds: select TOP
	   // 10 a,b from t where ID NOT IN(SELECT TOP 20 ID FROM t where x=? order by a,ID) AND x=?
	   // order by a,ID
	   sb.append(" where ID NOT IN(");
	   // e.g: SELECT TOP 10 ID FROM t WHERE ... ORDER BY ID
	   sb.append("SELECT TOP ").append((iPageNo - 1) * iPageSize).append(" ID FROM ").append(strSQL.substring(idxFrom + 4));
	   if(idxOrderBy > 0) {
		   sb.append(",ID");
	   } else {
		   sb.append(" ORDER BY ID");
	   }
	   sb.append(")");

	   // append the original where conditions
	   if (idxWhere > 0) {
		   sb.append(" AND ");
		   sb.append(strSQL.substring(idxWhere + 5));
	   } else if (idxOrderBy > 0) {
		   sb.append(strSQL.substring(idxOrderBy));
	   }

	   // ID is the last sort key in both the subquery and the outer query, so the skipped rows and
	   // the page follow the same order.
	   if(idxOrderBy > 0) {
		   sb.append(",ID");
	   } else {
		   sb.append(" ORDER BY ID");
	   }

		return sb.toString();
	}
	
	private static String getAfterFirstPageSql2(String strSQL, int iPageNo, int iPageSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("select top ").append(iPageSize).append(" * from (");
		sb.append(strSQL);
		sb.append(") a where a.id not in (").append("select top ").append((iPageNo - 1) * iPageSize).append(" id from (");
		sb.append(strSQL).append(") b").append(")");
		return sb.toString();
	}
	
	public static void main(String[] args) {
		SqlServer2000Diaect sqlDiaect = new SqlServer2000Diaect();
		String sql = "select * from t_hzcms_article_info";
		String sql1 = sqlDiaect.getPaginationSQLFor2000(sql, 2, 10, null);
		System.out.println(sql1);
	}
}
