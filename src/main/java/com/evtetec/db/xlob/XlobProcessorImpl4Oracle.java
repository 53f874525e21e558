/*
 * Writes large binary and character column content into Oracle tables over a caller-supplied JDBC
 * connection. The blob and clob saves, and updateBlob, first insert a row or reset the column to
 * an empty locator, then re-select the row with FOR UPDATE and write the content through the
 * returned locator. No method here commits, so these steps rely on the caller's transaction.
 * updateClob instead resets the column with EMPTY_CLOB() and binds the text directly. Any failure
 * is logged and rethrown as HorizonException, and statements and result sets are closed in finally
 * blocks.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageBlob;
import com.evtetec.module.StorageClob;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

/**
 * Xlob处理器实现类 for Oracle.
 */
public class XlobProcessorImpl4Oracle extends CommonXlobProcessor {

	/**
	 * One logger shared by all instances; it records the message of each caught failure, and the
	 * debug message when default clob names are used.
	 */
	private static Logger logger = Logger.getLogger(XlobProcessorImpl4Oracle.class);
	
	/**
	 * 保存修改Blob文件. 
	 * 先创建Empty_Blob，再获得流写入数据，两步操作必须在同一个事务中，请规范使用。注：此方法不会对Conn作提交操作。
	 * @param conn
	 * @param storageBlob
	 * @throws SQLException
	 * @throws IOException
	 */	
	@Override
	public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws SQLException, IOException
	{
		// Preconditions are checked before any SQL runs, so a null argument never touches the
		// connection.
		if(conn == null)
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		if(storageBlob == null)
			throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
		
		// Only the table name is tested; when it is null, the column name is overwritten too, so a
		// column set without a table is replaced by BLOB_CONTENT.
		if(storageBlob.getTableName() == null)
		{
			// 使用默认的名称
			storageBlob.setTableName("TA_HORIZON_BLOB");
			storageBlob.setColumnName("BLOB_CONTENT");
		}
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String sql = null;
			// Both branches leave a row keyed by storageBlob.getId() with an empty locator, which
			// the shared SELECT below then fills.
			if(storageBlob.isNew()){
				// 如果沒有事先指定要保存的記錄的主鍵ID值, 則先生成主鍵ID的值.
				// 如果事先已經知道了對象ID, 且此對象沒有存在此表中, 則使用此ID值.
				// 假設必須有關聯對象ID, 這樣方便取出之.
				String objectId = storageBlob.getObjectId();
				if(isNullOrEmpty(objectId))
					throw new HorizonException("对象ID不能为空！[object id can not be a null or empty value.]");
				
				String primaryId = storageBlob.getId();
				// A blank id gets a fresh UUID that is written back into storageBlob, so both the
				// SELECT below and the caller see the generated key.
				if(primaryId == null || primaryId.trim().length() == 0){
					primaryId = Access.getUUID();
					storageBlob.setId(primaryId);
				}
				
				// empty_blob() makes the column hold an empty locator rather than NULL, so the
				// SELECT below returns a Blob that can be written.
				String insertSql = "INSERT INTO " + storageBlob.getTableName() + "(ID,OBJECT_ID," + storageBlob.getColumnName() + ") VALUES(?,?,empty_blob())";
				pstmt = conn.prepareStatement(insertSql);
				pstmt.setString(1, primaryId);
				pstmt.setString(2, objectId);
				pstmt.executeUpdate();
				// Each statement is closed before pstmt is reassigned, because the finally block
				// closes only the last one.
				pstmt.close();
			}else{
				// 把blob列置空
				sql = "UPDATE " + storageBlob.getTableName() + " SET " + storageBlob.getColumnName() + "=empty_blob() WHERE ID=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, storageBlob.getId());
				pstmt.executeUpdate();
				pstmt.close();
			}
			
			// 获得blob值用于保存
			sql = "SELECT " + storageBlob.getColumnName() + " FROM " + storageBlob.getTableName() + " WHERE ID=? FOR UPDATE";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, storageBlob.getId());
			rs = pstmt.executeQuery();
			// When no row comes back, the content stream is neither read nor closed here.
			if(rs.next()){
				InputStream contentStream = storageBlob.getContent();
				saveBlob(rs.getBlob(1),contentStream);
				// The content stream is closed here after writing; a failure to close is only
				// printed and does not fail the save.
				if(contentStream != null)
				{
					try{
						contentStream.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
					contentStream = null;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new HorizonException("保存BLOB大字段操作失败！[can not save the blob success.]");
		}finally{
			// Close failures are printed and swallowed, so they cannot hide the exception already
			// being thrown.
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				rs = null;
			}
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				pstmt = null;
			}
		}
	}

	/**
	 * 更新Blob内容.
	 * @param conn
	 * @param tableName
	 * @param columnName
	 * @param inputStream
	 * @param idValue
	 * @return 是否更新成功.
	 * @throws Exception
	 */	
	@Override
	public boolean updateBlob(Connection conn, String tableName, String columnName, InputStream inputStream, String idValue) throws Exception
	{
		if(conn == null)
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		if(isNullOrEmpty(tableName))
			throw new HorizonException("数据库表名为null或空.[tableName is null or empty.]");
		if(isNullOrEmpty(columnName))
			throw new HorizonException("字段名为null或空.[columnName is null or empty.]");
		if(inputStream == null)
			throw new HorizonException("输入流对象为null.[inputStream is null.]");
		if(isNullOrEmpty(idValue))
			throw new HorizonException("数据记录的主键值为null或空.[idValue is null or empty.]");
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			// The count query rejects an unknown id before anything is changed; that
			// HorizonException is caught below and rethrown with the generic message.
			String sql = "select count(id) from " + tableName + " where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, idValue);	
			rs = pstmt.executeQuery();
			if(!rs.next() || rs.getInt(1) == 0) {
				throw new HorizonException("不存在相应的记录。表名：" + tableName + "，主键值：" + idValue);
			}
			rs.close();
			pstmt.close();
			
			// 把blob列置空
			sql = "UPDATE " + tableName + " SET " + columnName + "=empty_blob() WHERE ID=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, idValue);
			pstmt.executeUpdate();
			pstmt.close();
			
			// 获得blob值用于保存
			sql = "SELECT " +  columnName + " FROM " + tableName + " WHERE ID=? FOR UPDATE";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, idValue);
			rs = pstmt.executeQuery();
			// inputStream belongs to the caller and is not closed by this method.
			if(rs.next())
				saveBlob(rs.getBlob(1), inputStream);
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
		}finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				rs = null;
			}
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				pstmt = null;
			}
		}
		
		// The method either returns true or throws; no path returns false.
		return true;
	}

	/**
	 * 保存修改Clob内容.
	 * @param conn
	 * @param storageClob
	 * @throws SQLException
	 * @throws IOException
	 */
	@Override
	public void saveUpdateClob(Connection conn, StorageClob storageClob) throws SQLException, IOException {
		
		if(conn == null)
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		if(storageClob == null)
			throw new HorizonException("参数storageClob为null.[the parameter storageClob is null.]");
		
		if(storageClob.getTableName() == null)
		{
			// 使用默認的名稱
			storageClob.setTableName("TA_HORIZON_CLOB");
			storageClob.setColumnName("CLOB_CONTENT");
			
			if(logger.isDebugEnabled()){
				logger.debug("use the default clob table name [TA_HORIZON_CLOB] and column name [CLOB_CONTENT].");
			}
		}
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String sql = null;
			// Unlike the blob path, a new clob row always gets a fresh UUID, and any id already
			// set on storageClob is overwritten.
			if(storageClob.isNew()){
				// 假設必須有關聯對象ID, 這樣方便取出之.
				String objectId = storageClob.getObjectId();
				if(isNullOrEmpty(objectId))
					throw new HorizonException("对象ID不能为空！[object id can't be a null value.]");
				
				// 先創建Empty Clob，再獲得此clob流寫入clob數據. 兩步操作必須在同一個事務中，請規範使用此方法.
				String insertSql = "insert into " + storageClob.getTableName() + "(ID,OBJECT_ID," + storageClob.getColumnName() + ") values(?,?,empty_clob())";
				String primaryId = Access.getUUID();
				pstmt = conn.prepareStatement(insertSql);
				pstmt.setString(1, primaryId);
				pstmt.setString(2, objectId);
				pstmt.executeUpdate();
				pstmt.close();
				// The generated id is stored only after the insert succeeds, and the SELECT below
				// uses it to find the new row.
				storageClob.setId(primaryId);
			}else{
				// 更新時必須把clob列的內容初始化為空clob
				// 把clob列置空
				sql = "UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=empty_clob() WHERE ID=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, storageClob.getId());
				pstmt.executeUpdate();
				pstmt.close();
			}
			
			// 不管何時都是修改操作,都必須使用for update 鎖定此行
			sql = "SELECT " + storageClob.getColumnName() + " FROM " + storageClob.getTableName() + " WHERE ID=? FOR UPDATE";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, storageClob.getId());
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				// A null clob content is written as an empty string by saveClobContent.
				saveClobContent(rs.getClob(1), storageClob.getClobContent());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new HorizonException("保存CLOB大字段操作失败！[can not save the clob success.]");
		}finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				rs = null;
			}
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				pstmt = null;
			}
		}
	}
	
	/**
	 * 保存修改Clob內容.
	 * @param conn
	 * @param tableName
	 * @param columnName
	 * @param lstParameters 參數列表, 第1個元素為ID值, 第2個元素為Clob內容.
	 * @return 是否更新成功.
	 * @throws SQLException
	 */
	@Override
	public boolean updateClob(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException {
		
		if(conn == null)
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		if(isNullOrEmpty(tableName))
			throw new HorizonException("表名为null或空字符串.[tableName is null or empty.]");
		if(isNullOrEmpty(columnName))
			throw new HorizonException("Clob字段名为null或空字符串.[columnName is null or empty.]");
		if(lstParameters == null || lstParameters.isEmpty())
			throw new HorizonException("包含参数的列表对象为null或空.[lstParameters is null or empty.]");
		
		// Element 0 must hold the id and element 1 the content, both as Strings.
		String id = (String)lstParameters.get(0);
		String content = (String)lstParameters.get(1);
		if(isNullOrEmpty(id))
			throw new HorizonException("参数列表对象中的第1个元素(ID值)为空字符串.[The first element of the List (ID) is an empty string.]");
		
		
		boolean flag = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			// 更新Clob時必須把Clob列的內容初始化為空Clob
			String updateEmpty = "UPDATE " + tableName + " SET " + columnName + "=EMPTY_CLOB() WHERE ID=?";
			pstmt = conn.prepareStatement(updateEmpty);
			pstmt.setString(1, id);
			pstmt.executeUpdate();
			pstmt.close();
			
			//再設置Clob字段的真正值
			String updateContent = "UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?";
			pstmt = conn.prepareStatement(updateContent);
			Reader clobReader = new StringReader(content);
			pstmt.setString(2, id);
			pstmt.setCharacterStream(1, clobReader, content.length());
			pstmt.executeUpdate();
			pstmt.close();
			
			// Set only after both updates succeed; the catch rethrows, so false is never returned.
			flag = true;
		}catch(Exception ex){
			flag  = false;
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new HorizonException("保存CLOB大字段操作失败！[failed to save the clob column.]");
		}finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				rs = null;
			}
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				pstmt = null;
			}
		}
		return flag;
	}
	
	/**
	 * 保存Clob的内容.
	 * @param clob
	 * @param clobContent
	 * @throws SQLException
	 */
	private void saveClobContent(Clob clob,String clobContent) throws SQLException
	{
		// A null locator means nothing is written and no error is raised.
		if(clob == null)
			return;
		
		if(clobContent == null)
			clobContent = "";
		
		Writer writer; 
		// An oracle.sql.CLOB uses its own character output stream; any other Clob uses the
		// standard setCharacterStream starting at position 1, the first character.
		if(clob instanceof CLOB) // for oracle
		{
			CLOB oracleClob = (CLOB)clob;
			writer = oracleClob.getCharacterOutputStream();
		}
		else
			writer = clob.setCharacterStream(1);
		
		SQLException sqlEx = null;
		// Content may stay in the buffer until out.close() flushes it into the clob, so the close
		// in finally is what completes the write.
		BufferedWriter out = new BufferedWriter(writer);
		try{
			out.write(clobContent);
		}catch(IOException ex){
			sqlEx = new SQLException(ex.getMessage());
			ex.printStackTrace();
		}finally {
			try {
				out.close();
			} catch (IOException ex) {
				// A close failure replaces any earlier write error, and only the message is
				// carried into the SQLException.
				sqlEx = new SQLException(ex.getMessage());
			}
			
			if (sqlEx != null){
				throw sqlEx;
			}
		}
	}
}
