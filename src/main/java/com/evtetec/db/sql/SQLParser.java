/*
 * Chooses one SQL dialect at construction and then rewrites portable SQL through it. With no type
 * given, the constructor uses the configured default database's type. It maps that type name to a
 * dialect and throws HorizonException if no type is found or none matches. parse passes the text
 * through deal_null and then a fixed chain of marker handlers, each run only when its marker is
 * present. Paging and table listing go straight to the same dialect.
 */
package com.evtetec.db.sql;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.exception.HorizonException;

import java.util.List;

import org.apache.log4j.Logger;

public class SQLParser {
	private static Logger LOGGER = Logger
			.getLogger(SQLParser.class);

	private SQLDiaect sqlDiaect;

	public SQLParser(String dbType, String dbProductVersion) {
		// get the default database config
		if (dbType == null || dbType.trim().length() == 0) {
			try {
				String strIdentifier = DBConfigInfoHelper
						.getDefaultDatabaseIdentifier();
				dbType = DBConfigInfoHelper
						.getDatabaseType(strIdentifier);
			} catch (InvalidIdentifierException e) {
				// Lookup failures become the unchecked HorizonException, keeping the original
				// exception as cause.
				throw new HorizonException(e.getMessage(), e);
			}
		}
		
		// Checked again because the configured default type can itself be null or blank.
		if(dbType == null || dbType.trim().length() == 0)
			throw new HorizonException("数据库类型为null或空。");

		sqlDiaect = getSqlDiaect(dbType, dbProductVersion);

		if (sqlDiaect == null) {
			LOGGER.error("Unknown database type: " + dbType);
			throw new HorizonException("未知的数据库类型："+dbType);
		}
	}

	// private method belongs to this constructor method.
	private SQLDiaect getSqlDiaect(String dbType, String dbProductVersion) {
		// Normalize the database type name.
		dbType = dbType.trim().replaceAll(" ", "").toUpperCase();

		SQLDiaect sqlDiaect = null;

		// Names are compared after trimming, removing spaces and upper-casing, so ' Sql Server '
		// matches SQLSERVER; an unmatched name leaves the result null.
		if ("ORACLE".equals(dbType)) {
			sqlDiaect = new OracleDiaect();
		} else if ("SQLSERVER".equals(dbType)) {
			if (dbProductVersion != null) {
				dbProductVersion = dbProductVersion.replaceAll(" ", "");
				dbProductVersion = dbProductVersion.toLowerCase();
				// The version is matched by containment, e.g. 'Microsoft SQL Server 2000' becomes
				// 'microsoftsqlserver2000' and selects the 2000 dialect; any other version gets
				// SqlServerDiaect.
				if (dbProductVersion.indexOf("sqlserver2000") >= 0) {
					sqlDiaect = new SqlServer2000Diaect(); // SQL Server 2000
				} else {
					sqlDiaect = new SqlServerDiaect(); // other SQL Server versions
				}
			} else {
				LOGGER.error("The database ProductVersion is null.");
				sqlDiaect = new SqlServerDiaect(); // unknown version, use the default SQL Server dialect
			}
		} else if ("MYSQL".equals(dbType)) {
			sqlDiaect = new MysqlDiaect();
		} else if ("DB2".equals(dbType)) {
			sqlDiaect = new DB2Diaect();
		} else if ("KINGBASE".equals(dbType)) {
			sqlDiaect = new KingBaseDiaect();
		} else if ("DM".equals(dbType)) {
			sqlDiaect = new DMDiaect();
		} else if ("GBASE".equals(dbType)) {
			sqlDiaect = new GBaseDiaect();
		}

		return sqlDiaect;
	}

	public String parse(String sql) {
		if (sqlDiaect == null) {
			return sql;
		}

		sql = sqlDiaect.deal_null(sql);
		// Each handler's output is what the next check inspects, so the sequence matters; note
		// that the HZSQL_GETDATE test is also true for text containing HZSQL_GETDATETIME.
		if (sql.indexOf("HZSQL_CONCAT") > 0) {
			sql = sqlDiaect.deal_HZSQL_CONCAT(sql);
		}
		if (sql.indexOf("HZSQL_REPLACE") > 0) {
			sql = sqlDiaect.deal_HZSQL_REPLACE(sql);
		}
		if (sql.indexOf("HZSQL_INSTR") > 0) {
			sql = sqlDiaect.deal_HZSQL_INSTR(sql);
		}
		if (sql.indexOf("HZSQL_ADDMONTH") > 0) {
			sql = sqlDiaect.deal_HZSQL_ADDMONTH(sql);
		}
		if (sql.indexOf("HZSQL_GETTIME") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETTIME(sql);
		}
		if (sql.indexOf("HZSQL_GETDATE") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETDATE(sql);
		}
		if (sql.indexOf("HZSQL_GETYM") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETYM(sql);
		}
		if (sql.indexOf("HZSQL_GETYEAR") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETYEAR(sql);
		}
		if (sql.indexOf("HZSQL_GETDATETIME") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETDATETIME(sql);
		}
		if (sql.indexOf("HZSQL_GETSYSDATE") > 0) {
			sql = sqlDiaect.deal_HZSQL_GETSYSDATE(sql);
		}
		if (sql.indexOf("HZSQL_LENGTH") > 0) {
			sql = sqlDiaect.deal_HZSQL_LENGTH(sql);
		}
		if (sql.indexOf("HZSQL_SUBSTR") > 0) {
			sql = sqlDiaect.deal_HZSQL_SUBSTR(sql);
		}

		return sql;
	}

	/**
	 * lstConditions is passed through and may be changed by the dialect; SqlServer2000Diaect
	 * doubles it for pages after the first.
	 */
	public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize,
			List lstConditions) {

		return sqlDiaect.getPaginationSQL(strSQL, iPageNo, iPageSize, lstConditions);
	}

	public String getTableNameSql() {
		return sqlDiaect.getTableNameSql();
	}

}
