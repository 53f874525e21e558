/*
 * Runs insert, update and delete statements on a connection picked by a database identifier,
 * translating each HZ_SQL through parseHzSql before preparing it. The map-based methods and the
 * LOB methods turn auto-commit off, commit only on success, roll back otherwise, and then restore
 * the connection's earlier auto-commit setting before releasing it. SQL failures are logged with a
 * message built by getErrorMessage and rethrown as HorizonException, while the LOB methods log and
 * return false. Both executeUpdate variants record their SQL and parameters in the operator log
 * context, but only when no exception escapes.
 */
package com.evtetec.db;

import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.OperatorLogContext;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据库更新、插入或删除操作。
 * 
 * 
 */
public class ExeUpdate extends ExeBase {
	/**
	 * Errors are logged here before being wrapped, so each failure appears in the log even if a
	 * caller swallows the HorizonException.
	 */
	private static Logger logger = Logger.getLogger(ExeUpdate.class.getName());

	/**
	 * 执行多个更新操作。把多个更新操作作为一个事务进行操作。
	 * 
	 * <p>
	 * LinkedHashMap.SQL语句：键值为 SQL语句，它是HZ_SQL。如：update tablename set col0=? where
	 * col1=? </br>
	 * &nbsp;&nbsp;value.参数名称：List。List 里面存放的是String、Integer、
	 * Double、InputStream、byte[]、Blob。
	 * </p>
	 * 
	 * <p>
	 * 需要组装成以下2种格式之一：
	 * <ul>
	 * <li>格式化A：多个HZ_SQL及其SQL参数的Map</li>
	 * <li>格式化B：单个HZ_SQL，但有多组SQL参数例如{sql1={m1{p0,p1,P2},
	 * m2={p0,p1,p2},m3={p0,p1,p2}}
	 * <li>
	 * </ul>
	 * </p>
	 * 
	 * @param dbIdentifier
	 *            在动态SQL文件里（XXX_DynSql.xml）定义的数据库的编号
	 * @param mapSqlParameters
	 *            LinkedHashMap
	 * 
	 * @return 如果更新成功，返回 true，否则返回 false
	 */
	public boolean executeMultiUpdate(String dbIdentifier,
			LinkedHashMap mapSqlParameters) {
		// 是否更新成功：默认是失败
		boolean flag = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Defaults to true; the real value is captured before auto-commit is switched off, so the
		// finally block can put the connection back as it was.
		boolean autoCommit = true;
		// 当前执行的SQL语句，主要用于异常信息的打印
		String sql = null;
		// SQL参数的集合，主要用于 异常信息的打印
		List lstParameters = null;

		try {
			conn = this.getConnection(dbIdentifier);
			autoCommit = conn.getAutoCommit();
			// Off so that every statement's batch belongs to one transaction, which is committed
			// once after the loop.
			conn.setAutoCommit(false);

			// 可对应：格式化A
			Iterator it = mapSqlParameters.keySet().iterator();
			// Each key is one statement; a LinkedHashMap keeps insertion order, so statements run
			// in the order the caller added them.
			while (it.hasNext()) {
				sql = (String) it.next();
				// The parameters must be looked up with the raw HZ_SQL key before the next line
				// replaces sql with the translated text, which no longer matches the key.
				List rowsParameters = (List) mapSqlParameters.get(sql);
				sql = this.parseHzSql(dbIdentifier, sql);
				pstmt = conn.prepareStatement(sql);

				if (rowsParameters != null && !rowsParameters.isEmpty()) {
					// The format is decided by the first element alone: if it is a List, every
					// element is cast to a List row, and a non-List element later in the list
					// throws ClassCastException.
					Object obj = rowsParameters.get(0);
					// 可对应：格式化B
					if (obj instanceof List) {
						int len = rowsParameters.size();
						for (int i = 0; i < len; i++) {
							// Kept in the method-level variable so the error message shows the row
							// that was being bound when a failure happened.
							lstParameters = (List) rowsParameters.get(i);
							boolean isSameNumber = this.checkQuestionNumber(sql,
									lstParameters);
							// A row that does not fit the SQL aborts the whole transaction,
							// because the SQLException goes to the catch block and the finally
							// block rolls back.
							if (!isSameNumber) {
								throw new SQLException(
										"Not compared SQL and parameter's number.\r"
												+ "Parameter number: "
												+ lstParameters.size()
												+ ", SQL: " + sql);
							}
							this.setParameters(pstmt, lstParameters);
							pstmt.addBatch();
						}
					} else {
						// A flat list is treated as one row and gives one batch entry.
						this.setParameters(pstmt, rowsParameters);
						pstmt.addBatch();
					}
				} else {
					// A statement with no parameters is still added to the batch, so executeBatch
					// runs it.
					addBathByType(dbIdentifier, sql, pstmt);
				}
				// Each statement's batch is executed before the next key is read, so later
				// statements see earlier changes within the same transaction.
				pstmt.executeBatch();
				super.releaseDbResource(null, pstmt);
			}

			conn.commit();
			// Set only after commit succeeds; if commit throws, flag stays false and the finally
			// block rolls back.
			flag = true;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
			// The whole map is passed so the message lists every statement and row, not just the
			// one that failed.
			String msg = getErrorMessage(sql, lstParameters, mapSqlParameters,
					dbIdentifier);
			logger.error(msg);
			// Because every failure is rethrown, this method never returns false; an empty map
			// commits nothing and returns true.
			throw new HorizonException(msg, ex);
		} finally {
			if (conn != null) {
				// 如果更新不成功，则回滚
				if (!flag) {
					// Rollback must come before restoring auto-commit, because JDBC commits the
					// open transaction when auto-commit mode changes mid-transaction.
					this.rollback(conn);
				}
				// 恢复 原来的自动保存状态
				try {
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					logger.error("设置数据库连接的自动提交状态失败。异常信息："
							+ e.getMessage());
				}
				// Also covers a statement left open when a failure skipped the per-statement
				// release inside the loop.
				super.releaseDbResource(conn, pstmt);
			}
		}

		return flag;
	}

	/**
	 * 根据不同的数据库类型调用不同的SQL加入到Bath中
	 * 
	 * @param dbIdentifier
	 * @param sql
	 * @param pstmt
	 * @throws InvalidIdentifierException
	 * @throws SQLException
	 */
	private void addBathByType(String dbIdentifier, String sql,
			PreparedStatement pstmt) throws InvalidIdentifierException,
			SQLException {
		String dbType = DBConfigInfoHelper.getDatabaseType(dbIdentifier);
		// Normalises the configured type: for example, " dm " becomes "DM" and "D M" becomes "DM".
		dbType = dbType.trim().replaceAll(" ", "").toUpperCase();
		// DM receives the SQL text in addBatch; other databases batch the prepared statement with
		// no parameters bound.
		if (("DM").equals(dbType)) {
			// 达梦数据库：不带参数的batch语句带上sql
			pstmt.addBatch(sql);
		} else {
			pstmt.addBatch();
		}
	}

	/**
	 * 根据提供的多个SQL语句和其参数批量执行SQL语句，执行更新函数。把多个更新 操作作为一个事务进行操作。
	 * <p>
	 * LinkedHashMap.SQL语句：键值为 SQL语句，它是HZ_SQL。如：update tablename set col0=? where
	 * col1=? </br>
	 * &nbsp;&nbsp;value.参数名称：List。List 里面存放的是String、Integer、
	 * Double、InputStream、byte[]、BlobLocator。
	 * </p>
	 * 
	 * @param dbIdentifier
	 *            在动态SQL文件里（XXX_DynSql.xml）定义的数据库的编号
	 * @param mapSqlParameters
	 *            LinkedHashMap
	 * @return 如果更新成功，返回 true，否则返回 false
	 */
	public boolean executeUpdate(String dbIdentifier,
			LinkedHashMap mapSqlParameters) {
		boolean flag = false;
		Connection conn = null;
		boolean autoCommit = true;
		// 当前执行的SQL语句，主要用于异常信息的打印
		String sql = null;
		// SQL参数的集合，主要用于 异常信息的打印
		List lstParameters = null;
		try {
			conn = this.getConnection(dbIdentifier);
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Unlike executeMultiUpdate, statements run one at a time through update rather than
			// as batches.
			Iterator it = mapSqlParameters.keySet().iterator();
			while (it.hasNext()) {
				sql = (String) it.next();
				lstParameters = (List) mapSqlParameters.get(sql);
				sql = this.parseHzSql(dbIdentifier, sql);
				// update returns true or throws, so flag can be false after the loop only when the
				// map is empty; then nothing is committed and the connection is rolled back.
				flag = this.update(conn, sql, lstParameters);
				if (!flag) {
					break;
				}
			}

			if (flag) {
				conn.commit();
			}
		} catch (Exception ex) {
			// Reset so the finally block rolls back even if some statements had already succeeded.
			flag = false;
			logger.error(ex.getMessage());
			ex.printStackTrace();
			// Only the last statement and its parameters appear in the message here, not the whole
			// map.
			String msg = this.getErrorMessage(sql, lstParameters);
			logger.error(msg);
			throw new HorizonException(msg, ex);
		} finally {
			if (conn != null) {
				// 如果更新不成功，则回滚
				if (!flag) {
					this.rollback(conn);
				}
				// 恢复 原来的自动保存状态
				try {
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					logger.error("设置数据库连接的自动提交状态失败。异常信息："
							+ e.getMessage());
				}
				super.releaseDbResource(conn);
			}
		}
		
		/*
		 * 记录在线日志
		 */
		this.putLoggedSqlMap(mapSqlParameters);
		
		// The operator log above is written only when no exception escaped, including the
		// empty-map case that returns false; it logs the original HZ_SQL keys.
		return flag;
	}

	/**
	 * 根据提供的单个SQL语句和其参数执行SQL语句，执行更新函数。
	 * 
	 * @param dbIdentifier
	 *            在动态SQL文件里（XXX_DynSql.xml）定义的数据库的编号
	 * @param sql
	 *            String。构造的SQL语句，它是HZ_SQL。
	 * @param lstParameters
	 *            List。 参数。其内容直接对应参数化语句里的“？”。可以是：String、Integer、
	 *            Double、InputStream、byte[]、BlobLocator
	 * @return 如果更新成功。返回：true，否则返回false。
	 */
	public boolean executeUpdate(String dbIdentifier, String sql,
			List lstParameters) {
		// There is no transaction handling here; the connection's own auto-commit setting decides
		// when the change is committed.
		boolean flag = false;
		Connection conn = null;
		try {
			// Translation happens before getConnection, so a parse failure reaches finally with
			// conn still null.
			sql = this.parseHzSql(dbIdentifier, sql);
			conn = this.getConnection(dbIdentifier);
			flag = this.update(conn, sql, lstParameters);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
			String msg = this.getErrorMessage(sql, lstParameters);
			logger.error(msg);
			throw new HorizonException(msg, ex);
		} finally {
			super.releaseDbResource(conn);
		}
		
		/*
		 * 记录在线日志
		 */
		this.putLoggedSqlMapBySqlAndParameters(sql, lstParameters);
		
		// The logged SQL is the translated text, because sql was reassigned after parseHzSql.
		return flag;
	}

	/**
	 * 执行对数据库更新的操作。
	 * 
	 * @param conn
	 *            Connection。数据库连接。
	 * @param sql
	 *            String。构造的SQL语句，它是HZ_SQL。
	 * @param lstParameters
	 *            List。 参数。其内容直接对应参数化语句里的“？”。可以是：String、Integer、
	 *            Double、InputStream、byte[]、BlobLocator
	 * @return 如果更新成功。返回：true，否则返回false。
	 */
	private boolean update(Connection conn, String sql, List lstParameters)
			throws SQLException {

		// Here a mismatch is only logged at debug level, and the statement is still prepared and
		// run.
		boolean isSameNumber = this.checkQuestionNumber(sql, lstParameters);
		if (!isSameNumber) {
			logger.debug(" SQL: Not compared SQL and parameters's number.");
		}

		boolean flag = false;
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			this.setParameters(pstmt, lstParameters);

			// The affected-row count is ignored, so an update that matches zero rows still returns
			// true.
			pstmt.executeUpdate();
			flag = true;
		} catch (SQLException ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
			String msg = getErrorMessage(sql, lstParameters);
			logger.error(msg);
			// Callers catch Exception, so this HorizonException is wrapped again in another
			// HorizonException by the public method.
			throw new HorizonException(msg, ex);
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}

		return flag;
	}

	/**
	 * 更新BLOB类型的字段。
	 * 
	 * @param dbIdentifier
	 *            在动态SQL文件里（XXX_DynSql.xml）定义的数据库的编号
	 * @param tableName
	 *            String。表名。
	 * @param columnName
	 *            String。要更新的字段名。
	 * @param inputStream
	 *            InputStream。输入流。
	 * @param idValue
	 *            String。更新条件的字段值。
	 * 
	 * @return 更新成功返回true，否则返回false。
	 */
	public boolean updateBlob(String dbIdentifier, String tableName,
			String columnName, InputStream inputStream, String idValue) {
		boolean flag = false;

		Connection conn = null;
		boolean autoCommit = true;
		try {
			conn = this.getConnection(dbIdentifier);
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// The processor chosen for this identifier builds and runs the LOB statement; this
			// method only manages the transaction.
			XlobProcessor xlobPro = this.getLobProcessorClass(dbIdentifier);
			flag = xlobPro.updateBlob(conn, tableName, columnName, inputStream,
					idValue);

			// Commit happens only when the processor reports success; otherwise the finally block
			// rolls back.
			if (flag) {
				conn.commit();
			}
		} catch (SQLException e) {
			// Exceptions are not rethrown, so a failure shows up to the caller only as a false
			// return.
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// 如果更新不成功，则回滚
				if (!flag) {
					this.rollback(conn);
				}
				// 恢复 原来的自动保存状态
				try {
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					logger.error("设置数据库连接的自动提交状态失败。异常信息："
							+ e.getMessage());
				}
				super.releaseDbResource(conn);
			}
		}
		return flag;
	}

	/**
	 * 更新CLOB类型的字段。
	 * 
	 * @param dbIdentifier
	 *            在动态SQL文件里（XXX_DynSql.xml）定义的数据库的编号
	 * @param tableName
	 *            String。表名。
	 * @param columnName
	 *            String。要更新的字段名。
	 * @param lstParameters
	 *            List。 参数。
	 * 
	 * @return 更新成功返回true，否则返回false。
	 */
	public boolean updateClob(String dbIdentifier, String tableName,
			String columnName, List lstParameters) {
		boolean flag = false;

		Connection conn = null;
		boolean autoCommit = true;
		try {
			conn = this.getConnection(dbIdentifier);
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			XlobProcessor xlobPro = this.getLobProcessorClass(dbIdentifier);
			// Same transaction handling as updateBlob, with the CLOB work and its parameters
			// passed to the processor.
			flag = xlobPro.updateClob(conn, tableName, columnName, lstParameters);
			if (flag) {
				conn.commit();
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// 如果更新不成功，则回滚
				if (!flag) {
					this.rollback(conn);
				}
				// 恢复 原来的自动保存状态
				try {
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					logger.error("设置数据库连接的自动提交状态失败。异常信息："
							+ e.getMessage());
				}
				super.releaseDbResource(conn);
			}
		}
		return flag;
	}

	/**
	 * 回滚数据库连接上的事务。
	 * 
	 * @param conn
	 *            Connection。系统用数据Conection。
	 */
	private void rollback(Connection conn) {
		if (conn != null) {
			// Failures are logged, not thrown, so the caller's finally block still restores
			// auto-commit and releases the connection.
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
				logger.error(sqlEx.getMessage());
				sqlEx.printStackTrace();
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 记录在线日志
	 * @param mapSqlParameters
	 */
	private void putLoggedSqlMap(LinkedHashMap mapSqlParameters) {
		ContextSetter setter = ContextFactoryProxy.getAbstractContext();
		// With no context available, nothing is logged and no error is raised.
		if (setter != null) {
			OperatorLogContext logContext = setter.getOperatorLogContext();
			if (logContext == null) {
				// Created on first use and stored on the context, so later calls add to the same
				// log object.
				logContext = new OperatorLogContext();
				setter.setOperatorLogContext(logContext);
			}
			logContext.putOperateSqlAndParameters(mapSqlParameters);
		}
	}

	private void putLoggedSqlMapBySqlAndParameters(String sql, List lstParameters) {
		// Wraps the single statement in a one-entry map so it goes through the same logging path
		// as the map-based calls.
		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(sql, lstParameters);
		this.putLoggedSqlMap(mapSqlParameters);
	}
	
	private String getErrorMessage(String sql, List lstParameters) {
		// A null map makes the message stop after the last SQL and its parameters.
		return getErrorMessage(sql, lstParameters, null, null);
	}

	private String getErrorMessage(String sql, List lstParameters,
			LinkedHashMap mapSqlParameters, String dbIdentifier) {
		StringBuffer sb = new StringBuffer();
		sb.append("执行SQL语句时发生异常 [Occured exception when execute the sql]");

		String enter = "\n\r";
		if (sql != null) {
			sb.append(enter).append("   SQL语句: ").append(sql);
		}

		if (lstParameters != null && lstParameters.size() > 0) {
			sb.append(enter).append("   SQL参数:");
			this.zuheSqlParameter(sb, lstParameters);
		}

		// Only the two-argument form passes a null map; executeMultiUpdate passes its map, so the
		// full listing is added.
		if (mapSqlParameters == null) {
			return sb.toString();
		}

		sb
				.append(enter)
				.append(
						"以上是最后执行的SQL及SQL参数；以下是全部的SQL及SQL参数:");
		sb.append(enter).append("----- SQL & Parmeters -----[START]");
		// Statements in the listing are numbered from 1, and rows within each statement are
		// numbered from 1 in parentheses.
		int sqlIndex = 1;
		Iterator it = mapSqlParameters.keySet().iterator();
		while (it.hasNext()) {
			sql = (String) it.next();
			List rowsParameters = (List) mapSqlParameters.get(sql);

			sb.append(enter).append(sqlIndex).append(". SQL语句: ").append(sql);
			sqlIndex++;

			if (rowsParameters != null && !rowsParameters.isEmpty()) {
				Object obj = rowsParameters.get(0);
				// 可对应：格式化B
				if (obj instanceof List) {
					int len = rowsParameters.size();
					for (int i = 0; i < len; i++) {
						sb.append(enter).append("    (").append(i + 1).append(
								") SQL参数:");
						lstParameters = (List) rowsParameters.get(i);
						this.zuheSqlParameter(sb, lstParameters);
					}
				} else {
					// A flat parameter list is shown as row (1), matching how it was added as a
					// single batch entry.
					sb.append(enter).append("    (").append(1).append(")").append(
							" SQL参数:");
					this.zuheSqlParameter(sb, rowsParameters);
				}
			} else {
				sb.append(enter).append("    没有SQL参数。");
			}
		}

		sb.append(enter).append("----- SQL & Parmeters -----[ END ]");
		return sb.toString();
	}

	/**
	 * Formats a list as " { a , b , c }", using String.valueOf for each element; for example [1,
	 * "x"] gives " { 1 , x }" and a null element prints "null".
	 */
	private void zuheSqlParameter(StringBuffer stringBuffer, List lstParameters) {
		if (lstParameters != null && !lstParameters.isEmpty()) {
			String splitor = " , ";
			stringBuffer.append(" { ").append(lstParameters.get(0));
			int len = lstParameters.size();
			for (int i = 1; i < len; i++) {
				stringBuffer.append(splitor).append(lstParameters.get(i));
			}
			stringBuffer.append(" }");
		} else {
			stringBuffer.append("没有SQL参数。");
		}
	}

}
