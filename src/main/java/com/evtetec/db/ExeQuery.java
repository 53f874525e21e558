/*
 * Runs read-only SQL for a database identifier and turns the results into lists of row lists,
 * lists of column-name maps, lists of data objects, row counts, single CLOB or BLOB values, table
 * names, or column definitions. Most list queries go through executeQuery: it checks the
 * placeholder count, parses the SQL for the database's dialect, binds the values, and hands the
 * result set to one of three ResultSetProcessor instances owned by this object. The paging
 * variants first have the dialect's SQLParser wrap the SQL for the requested page. Errors are
 * mostly printed and turned into null, -1 or "" rather than thrown.
 */
package com.evtetec.db;

import com.evtetec.db.resultset.ResultSetProcessor;
import com.evtetec.db.resultset.ResultSetProcessorImpl4List;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Map;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Object;
import com.evtetec.db.sql.SQLParser;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.module.TableColumn;

import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * <p>功能描述: 用于执行查询SQL语句，</p>
 * <p>如查询出memo字段的内容等结果集和单条字段的结果值</p>
 */
public class ExeQuery extends ExeBase {
	/**
	 * 日志记录对象
	 */
	private static Logger logger = Logger.getLogger(ExeQuery.class);

	/**
	 * Each ExeQuery holds its own processors and reuses them for every query it runs.
	 */
	private ResultSetProcessor rsProcessor4List = new ResultSetProcessorImpl4List();
	private ResultSetProcessor rsProcessor4Map = new ResultSetProcessorImpl4Map();
	/**
	 * Kept as the concrete type because its target class is set before each object query.
	 */
	private ResultSetProcessorImpl4Object rsProcessor4Object = new ResultSetProcessorImpl4Object();


	/**
	 * <p>Description: 执行查询语句，并返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstCondition 查询条件值列表
	 * @return 将每条记录的字段中的值放入一个List对象中，再把这些List
	 * 列表(记录集)，封装到一个总<code>List</code>列表中。
	 * @see ExeQuery#executeQuery(String, String, List,
	 *	ResultSetProcessor)
	 */
	public List getMultiList(String dbIdentifier, String strSQL, List lstCondition) {
		// Returns null if the query fails; see executeQuery.
		return executeQuery(dbIdentifier, strSQL, lstCondition, rsProcessor4List);
	}

	/**
	 * <p>Description: 执行带有分页功能的查询SQL语句，返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param iPageNo 当前页码数
	 * @param iPageSize 指定每页最大记录数(如每页显示最大记录数为10)
	 * @param lstConditions 查询条件值列表
	 * @return 将每条记录的字段中的值放入一个List对象中，再把这些List
	 * 列表(记录集)，封装到一个总<code>List</code>列表中。
	 */
	public List getPagingList(String dbIdentifier, String strSQL, List lstConditions,
			int iPageNo, int iPageSize) {
		// The page SQL is already parsed here, and executeQuery passes it through parseHzSql again
		// before running it. If paging cannot be built, the unpaged SQL comes back and runs
		// instead.
		String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
		return getMultiList(dbIdentifier, strPageSql, lstConditions);
	}

	/**
	 * <p>Description: 执行查询语句，并返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstConditions 查询条件值列表
	 * @return 将每条记录的字段名作为key，字段值作为value，放入一个Map对象中，
	 * 再把这些Map列表(记录集)，封装到一个总<code>List</code>列表中。
	 * @see ExeQuery#executeQuery(String, String, List,
	 *	ResultSetProcessor)
	 */
	public List getMultiMap(String dbIdentifier, String strSQL, List lstConditions) {
		return executeQuery(dbIdentifier, strSQL, lstConditions, rsProcessor4Map);
	}

	/**
	 * <p>Description: 执行带有分页功能的查询SQL语句，返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param iPageNo 当前页码数
	 * @param iPageSize 指定每页最大记录数(如每页显示最大记录数为10)
	 * @param lstConditions 查询条件值列表
	 * @return 将每条记录的字段名作为key，字段值作为value，放入一个Map对象中，
	 * 再把这些Map列表(记录集)，封装到一个总<code>List</code>列表中。
	 */
	public List getPagingMap(String dbIdentifier, String strSQL, List lstConditions,
			int iPageNo, int iPageSize) {
		String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
		return getMultiMap(dbIdentifier, strPageSql, lstConditions);
	}

	/**
	 * <p>Description: 执行查询语句，并返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstConditions 查询条件值列表
	 * @param dataObjectClass 执行查询时要返回的对象实例的类
	 * @return 将每条记录的字段值放入dataObjectClass所对应的实例中，
	 * 再把这些对象(记录集)，封装到一个总 <code>List</code>列表中。
	 * @see ExeQuery#executeQuery(String, String, List,
	 *	ResultSetProcessor)
	 */
	@SuppressWarnings("unchecked")
	public List getMultiObject(String dbIdentifier, String strSQL, List lstConditions, Class dataObjectClass) {
		// The class is stored on the shared processor and read by the executeQuery call that
		// follows, so the two calls must stay in this order.
		rsProcessor4Object.setDataObjectClass(dataObjectClass);
		return executeQuery(dbIdentifier, strSQL, lstConditions, rsProcessor4Object);
	}

	/**
	 * <p>Description: 执行带有分页功能查询语句，并返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstConditions 查询条件值列表
	 * @param dataObjectClass 执行查询时要返回的对象实例的类
	 * @param iPageNo 当前页码数
	 * @param iPageSize 指定每页最大记录数(如每页显示最大记录数为10)
	 * @return 将每条记录的字段值放入dataObjectClass所对应的实例中，
	 * 再把这些对象(记录集)，封装到一个总 <code>List</code>列表中。
	 */
	public List getPagingObject(String dbIdentifier, String strSQL, List lstConditions,
			Class dataObjectClass, int iPageNo, int iPageSize) {
		String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
		return getMultiObject(dbIdentifier, strPageSql, lstConditions, dataObjectClass);
	}

	/**
	 * <p>Description: 取得根据指定的条件查询得到的总记录条数</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstConditions 查询条件值列表
	 * @return 符合指定查询条件的总记录数
	 */
	public int getRsCount(String dbIdentifier, String strSQL, List lstConditions) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// -1 is what the caller sees on any failure or when the count query returns no row.
		int iCount = -1;
		// The count wrapper is built from the unparsed SQL and then parsed as a whole, so dialect
		// rewriting applies to the wrapped statement.
		String strCountSQL = getCountSQL(strSQL);
		try {
			strCountSQL = parseHzSql(dbIdentifier, strCountSQL);  //解析SQL语句
			conn = getConnection(dbIdentifier);
			pstmt = conn.prepareStatement(strCountSQL);
			setParameters(pstmt, lstConditions);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				// The count is read from the first column of the single row.
				iCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			logger.error("sql: " + strCountSQL);
			e.printStackTrace();
			return iCount;
		} catch (Exception ex) {
			logger.error("sql: " + strCountSQL);
			ex.printStackTrace();
			return iCount;
		} finally {
			releaseDbResource(conn, pstmt, rs);
		}
		return iCount;
	}

	/**
	 * <p>Description: 取得指定数据库连接池所对应数据库的所有数据表名称</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @return 数据表名称列表，出错时返回null
	 */
	@SuppressWarnings("unchecked")
	public List getTableNames(String dbIdentifier) {
		List lst = null;
		try{
			SQLParser sqlpaser = getSqlParser(dbIdentifier);
			String sql = sqlpaser.getTableNameSql();
			// The dialect supplies a table-name query, which is run with no values. A failed query
			// returns null from getMultiList and becomes an empty list below.
			lst = getMultiList(dbIdentifier, sql, null);  //执行sql语句，取得表名称

			if(lst == null)
			{
				lst = new ArrayList(0);
			}
			else if(!lst.isEmpty())
			{
				int size = lst.size();
				for(int i=0; i<size; i++)
				{
					// Each row list is replaced in place by its first column, so the result
					// becomes a flat list of names.
					List aList = (List) lst.get(i);
					lst.set(i, aList.get(0));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			lst = null;
		}
		return lst;
	}

	/**
	 * <p>Description: 获取clob中的字符串内容</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param tableName 数据表名称
	 * @param fieldName 字段名
	 * @param condition 查询条件表达式
	 * @return clob中的字符串内容，没有内容或出错时返回空字符串
	 */
	public String getClobContent(String dbIdentifier, String tableName, String fieldName, String condition) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The statement is built by plain concatenation with no bound values, and it is not passed
		// through the dialect parser.
		String strSQL = getCompletedSql(tableName, fieldName, condition);

		try {
			conn = getConnection(dbIdentifier);
			stmt = conn.prepareStatement(strSQL);
			rs = stmt.executeQuery();
			if(rs.next()) {
				// The column is read by name, and only the first matching row is used.
				Clob clob = rs.getClob(fieldName);
				if(clob == null) {
					return "";
				}

				// The processor from configuration turns the CLOB into text, using the buffer size
				// set when it was built.
				XlobProcessor xlob = getLobProcessorClass(dbIdentifier);
				return xlob.getClobContent(clob);
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("没有符合条件的记录，SQL: " + strSQL);
				}
				return "";
			}
		} catch (InvalidIdentifierException e) {
			e.printStackTrace();
			return "";
		} catch (SQLException e) {
			logger.error(strSQL);
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			logger.error(strSQL);
			e.printStackTrace();
			return "";
		} finally {
			releaseDbResource(conn, stmt, rs);
		}
	}

	/**
	 * <p>Description: 获取Blob字段中的内容</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param tableName 数据表名称
	 * @param fieldName 字段名
	 * @param condition 查询条件表达式
	 * @return Blob字段中的内容，没有内容或出错时返回null
	 */
	public byte[] getBlobContent(String dbIdentifier, String tableName, String fieldName, String condition)
	{
		// All three parts must be non-blank; otherwise null comes back before any connection is
		// opened.
		if(tableName == null || tableName.trim().length() == 0) {
			logger.error("非法的表名：null或空值");
			return null;
		}
		if(fieldName == null || fieldName.trim().length() == 0) {
			logger.error("非法的字段名：null或空值");
			return null;
		}
		if(condition == null || condition.trim().length() == 0) {
			logger.error("非法的条件表达式：null或空值");
			return null;
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Built the same way as the CLOB query; for example table "t", field "pic" and condition
		// "id=1" give "select pic from t where id=1".
		String strSQL = getCompletedSql(tableName, fieldName, condition);
		try {
			conn = getConnection(dbIdentifier);
			stmt = conn.prepareStatement(strSQL);
			rs = stmt.executeQuery();
			if(rs.next()) {
				Blob blob = rs.getBlob(fieldName);
				if(blob == null) {
					if(logger.isDebugEnabled()) {
						logger.debug("数据表(" + tableName + ")中的Blob字段(" + fieldName + ")没有内容。SQL：" + strSQL);
					}
					return null;
				}

				XlobProcessor xlob = getLobProcessorClass(dbIdentifier);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The processor writes the BLOB bytes into the in-memory stream, and the whole
				// content is returned as one array.
				xlob.getBlob(blob, baos);
				return baos.toByteArray();
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("没有符合条件的记录，SQL: " + strSQL);
				}
			}
		} catch (InvalidIdentifierException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			logger.error(strSQL);
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(strSQL);
			e.printStackTrace();
		} finally {
			releaseDbResource(conn, stmt, rs);
		}
		return null;
	}

	/**
	 * <p>Description: 取得指定数据表的字段定义信息</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param tableName 数据表名称
	 * @param isToLowerCase 是否转换为小写名称
	 * @return 将表中字段定义信息列表，以字段名称为key，保存在Map中。
	 */
	@SuppressWarnings("unchecked")
	public Map getColumnMsg(String dbIdentifier, String tableName, boolean isToLowerCase) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The condition 1<>1 matches no row, so the query returns only metadata for the table's
		// columns.
		String strSql = "select a.* from " + tableName + " a where 1<>1";
		try {
			conn = getConnection(dbIdentifier);
			stmt = conn.prepareStatement(strSql);
			rs = stmt.executeQuery();
			final ResultSetMetaData rsmd = rs.getMetaData();
			final int columnCount = rsmd.getColumnCount();      // 表中字段总数
			Map map = null;
			// A LinkedHashMap keeps the columns in the order the driver reports them. With zero
			// columns the map stays null.
			if(columnCount > 0) {
				map = new LinkedHashMap(columnCount);
				if(isToLowerCase) {
					for(int i=0; i<columnCount; i++){
						int column = i+1;
						String columnName = rsmd.getColumnName(column).toLowerCase();
						TableColumn tbcolumn = new TableColumn();
						tbcolumn.setColumnClassName(rsmd.getColumnClassName(column));
						tbcolumn.setColumnTypeName(rsmd.getColumnTypeName(column));
						tbcolumn.setNullable(rsmd.isNullable(column));
						// The stored size is the column's display width from the metadata, not the
						// declared storage length.
						tbcolumn.setColumnSize(rsmd.getColumnDisplaySize(column));
						// The lower-cased name is the key; two names that differ only in case
						// would share a key, and the later column replaces the earlier one.
						map.put(columnName, tbcolumn);
					}
				} else {
					for(int i=0; i<columnCount; i++){
						int column = i+1;
						String columnName = rsmd.getColumnName(column);
						TableColumn tbcolumn = new TableColumn();
						tbcolumn.setColumnClassName(rsmd.getColumnClassName(column));
						tbcolumn.setColumnTypeName(rsmd.getColumnTypeName(column));
						tbcolumn.setNullable(rsmd.isNullable(column));
						tbcolumn.setColumnSize(rsmd.getColumnDisplaySize(column));
						map.put(columnName, tbcolumn);
					}
				}
			}
			return map;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			releaseDbResource(conn, stmt, rs);
		}
	}

	/**
	 * <p>Description: 执行查询SQL语句，并返回结果集</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param lstConditions 查询条件值列表
	 * @param resultSetProcessor 记录集处理类，其实现<code>ResultSetProcessor</code>接口
	 * @return 由resultSetProcessor处理后的记录集列表，出错时返回null
	 */
	@SuppressWarnings("unchecked")
	protected List executeQuery(String dbIdentifier, String strSQL, List lstConditions,
			ResultSetProcessor resultSetProcessor) {
		// A count mismatch throws HorizonException from here, before the try block, so it reaches
		// the caller instead of becoming a null result.
		boolean isSameNumber = checkQuestionNumber(strSQL, lstConditions);
		if(!isSameNumber) {
			if(logger.isDebugEnabled()) {
				logger.debug("Not compared SQL and parameters's number.");
			}
		}

		List rsLst = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			// Dialect parsing happens before the connection is opened, so an unknown identifier
			// fails without taking a connection.
			strSQL = parseHzSql(dbIdentifier, strSQL);  //解析SQL语句
			conn = getConnection(dbIdentifier);
			pstmt = conn.prepareStatement(strSQL);
			if(pstmt == null) {
				logger.error("The 'pstmt' PreparedStatement is null.");
			}
			setParameters(pstmt, lstConditions);

			rs = pstmt.executeQuery();
			// When any column is a CLOB, the processor receives a large-object handler from
			// configuration. BLOB columns alone do not trigger this.
			if(existedXlob(rs)) {
				XlobProcessor xlobProcessor = getLobProcessorClass(dbIdentifier);
				rsLst = resultSetProcessor.getResultSet(rs, xlobProcessor);
			} else {
				rsLst = resultSetProcessor.getResultSet(rs);
			}
		} catch(InvalidIdentifierException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			logger.error("\r产生SQL异常，sql: " + strSQL);
			e.printStackTrace();
		} catch(Exception e) {
			logger.error("\r产生异常，sql: " + strSQL);
			e.printStackTrace();
		} finally {
			releaseDbResource(conn, pstmt, rs);
			// A null list here means one of the catch blocks ran; the connection and statement are
			// already released above.
			if(rsLst == null) {
				logger.error("产生异常，请根据异常信息查找原因。");
			}
		}

		return rsLst;
	}

	/**
	 * <p>Description: 判断结果集中是否包含CLOB字段</p>
	 * @param rs 结果集
	 * @return 包含CLOB字段时返回true
	 * @throws SQLException
	 */
	private boolean existedXlob(ResultSet rs) throws SQLException {
		boolean flag = false;
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		// Stops at the first CLOB column; JDBC column indexes run from 1 to the column count.
		for (int i = 0, columnIdx = 1; i < columnCount; i++, columnIdx ++) {
			final int columnType = rsmd.getColumnType(columnIdx);
			if(columnType == Types.CLOB) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * <p>Description: 获取完整的SQL查询语句</p>
	 * @param tableName 数据表名称
	 * @param fieldName 字段名
	 * @param condition 查询条件表达式
	 * @return 完整的SQL查询语句
	 */
	private String getCompletedSql(String tableName, String fieldName, String condition) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select ").append(fieldName);
		sbSql.append(" from ").append(tableName);
		// The check trims and lower-cases only a copy, so a condition that already starts with
		// "WHERE" is appended as given, e.g. "select memo from t WHERE id=1".
		if(condition.toLowerCase().trim().startsWith("where")) {
			sbSql.append(" ").append(condition);
		} else {
			sbSql.append(" where ").append(condition);
		}
		return sbSql.toString(); //构建完整SQL语句
	}

	/**
	 * <p>Description: 构建行数SQL语句</p>
	 * @param strSQL SQL查询语句
	 * @return 构建后的行数SQL语句
	 */
	private String getCountSQL(String strSQL) {
		// Runs of whitespace collapse to one space, so later matching works on a single-line form
		// of the SQL.
		String strSQL2 = strSQL.replaceAll("\\s+", " ").trim();
		//校验是否已经是count语句,例如select count(*) or select count(t01.*)
		String regx = "select count\\s*\\(\\s*(\\*|\\w+|\\w+\\.\\*|\\w+\\.\\w+)\\s*\\)\\s+from\\s+";
		Pattern pt = Pattern.compile(regx,Pattern.CASE_INSENSITIVE);  //不区分大小写
		Matcher mc=pt.matcher(strSQL2);
		// Only a statement that starts with select count(...) from is returned unchanged; a count
		// that appears later in the SQL is still wrapped.
		if(mc.find() && mc.start() == 0)
		{
			return strSQL;
		}

		//判断是否存在ORDER BY,如果存在order by,
		//select count(*) from (select * from m_items order by soumno desc) a 语句会抛出错误
		String reg2 = " order by ";
		Pattern ptOrderNo = Pattern.compile(reg2, Pattern.CASE_INSENSITIVE);
		Matcher mOrderNo = ptOrderNo.matcher(strSQL2);
		int indexOrderNo = -1;
		//选择最后一个
		while (mOrderNo.find()) {
			// The start of the last " order by " is kept. For "select * from t order by id" the
			// cut leaves "select * from t".
			indexOrderNo = mOrderNo.start();
		}
		// Only when an ORDER BY was cut does the whitespace-collapsed form replace the original
		// text; otherwise the caller's SQL is wrapped as given.
		if(indexOrderNo > 0) {
			strSQL2 = strSQL2.substring(0, indexOrderNo);
			strSQL = strSQL2;
		}
		// Wraps the SQL as a derived table aliased a, e.g. "select count(*) from (select * from t)
		// a".
		StringBuffer sqlbuf = new StringBuffer(strSQL.length()+30);
		sqlbuf.append("select count(*) from (");
		sqlbuf.append(strSQL).append(") a");
		return sqlbuf.toString();
	}

	/**
	 * <p>Description: 获取参数化的分页查询SQL语句</p>
	 * @param dbIdentifier 数据库标识（只允许使用英文字符）
	 * @param strSQL SQL语句
	 * @param iPageNo 当前页码数
	 * @param iPageSize 指定每页最大记录数(如每页显示最大记录数为10)
	 * @param lstConditions 查询条件值列表
	 * @return 根据SQL语句，当前页码，指定每页最大记录数而构建的分页查询SQL语句
	 */
	private String getParsedSql(String dbIdentifier, String strSQL, int iPageNo,
			int iPageSize, List lstConditions) {

		try
		{
			strSQL = parseHzSql(dbIdentifier, strSQL);  //解析SQL语句
			SQLParser sqlpaser = getSqlParser(dbIdentifier);
			// The dialect parser builds the page query from the parsed SQL, the page number, the
			// page size and the condition values.
			return sqlpaser.getPaginationSQL(strSQL, iPageNo, iPageSize, lstConditions);
		}
		catch(Exception e)
		{
			logger.debug(" 无法构建数据库分页SQL, 原因SQLParser类实例化失败!!");
			e.printStackTrace();
			// On failure the SQL is returned unpaged, already dialect-parsed if parseHzSql
			// succeeded, so the caller runs the full query instead of failing.
			return strSQL;
		}
	}

}
