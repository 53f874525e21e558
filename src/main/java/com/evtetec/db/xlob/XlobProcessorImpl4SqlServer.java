/*
 * Writes large binary and character column content into SQL Server tables over JDBC. The blob save
 * reads the whole input stream into memory to learn its length, then binds the bytes in a single
 * INSERT or UPDATE, with no empty-locator step. The clob operations are delegated to inherited
 * string-based helpers. saveUpdateBlob logs each failure and rethrows it as HorizonException;
 * updateClob returns false instead.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageBlob;
import com.evtetec.module.StorageClob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Xlob处理器实现类 for SqlServer.
 */
public class XlobProcessorImpl4SqlServer extends CommonXlobProcessor {
	
	/**
	 * One logger shared by all instances; it records the message of each caught blob failure.
	 */
	private static Logger logger = Logger.getLogger(XlobProcessorImpl4SqlServer.class);
	
	/**
	 * Clob操作.
	 */
	@Override
	public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception {
		// All clob work goes to the inherited saveUpdateClobByString.
		this.saveUpdateClobByString(conn, storageClob);
	}
	
	/**
	 * Blob操作.
	 */
	@Override
	public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception {
		if(conn == null)
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		if(storageBlob == null)
			throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
		
		String tableName = storageBlob.getTableName();
		// Unlike the Oracle version, there are no default table or column names here, so missing
		// names fail at once.
		if(isNullOrEmpty(tableName))
			throw new HorizonException("StorageBlob对象中没有设置表名.[the StorageBlob object hasn't the table name.]");
		String columnName = storageBlob.getColumnName();
		if(isNullOrEmpty(columnName))
			throw new HorizonException("StorageBlob对象中没有设置Blob字段名.[the StorageBlob object hasn't the blob column name.]");
		InputStream inputStream = storageBlob.getContent();
		if(inputStream == null)
			throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）.[the StorageBlob object hasn't content(An InputStream object).]");
		
		// 先把内容读入内存, 以便得到其长度
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream(); 
		// The content is buffered whole in memory, e.g. 2500 bytes arrive as 1024 + 1024 + 452.
		// This reading runs before the try, so an IOException here propagates unwrapped and the
		// stream is left open.
		byte[] buff = new byte[1024]; 
		int rc = 0; 
		while ((rc = inputStream.read(buff)) > 0) { 
			swapStream.write(buff, 0, rc); 
		} 
		byte[] bytes = swapStream.toByteArray();
		ByteArrayInputStream bytestream= new ByteArrayInputStream(bytes);
		
		PreparedStatement pstmt = null;
		try{
			if(storageBlob.isNew()){
				// 如果沒有事先指定要保存的記錄的主鍵ID值, 則先生成主鍵ID的值.
				// 如果事先已經知道了對象ID, 且此對象沒有存在此表中, 則使用此ID值.
				// 假設必須有關聯對象ID, 這樣方便取出之.
				String objectId = storageBlob.getObjectId();
				if(isNullOrEmpty(objectId))
					throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
				
				String primaryId = storageBlob.getId();
				if(primaryId == null || primaryId.trim().length() == 0){
					primaryId = Access.getUUID();
					storageBlob.setId(primaryId);
				}
				
				pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName + ") VALUES(?,?,?)");
				pstmt.setString(1, primaryId);
				pstmt.setString(2, objectId);
				// available() on the untouched ByteArrayInputStream equals the full array length,
				// so the driver gets the exact byte count.
				pstmt.setBinaryStream(3, bytestream, bytestream.available());
				pstmt.executeUpdate();
			}else{
				/**
				 * 更新可以用最简单更新語句,JDBC会自动把Blob值写入数据库.
				 * 此语句用于更新操作；如果不存在此记录则更新时不会有任何影响.
				 */
				pstmt = conn.prepareStatement("UPDATE " + tableName+" SET " + columnName + "=? WHERE ID=?");
				pstmt.setBinaryStream(1, bytestream, bytestream.available());
				pstmt.setString(2, storageBlob.getId());
				pstmt.executeUpdate();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
		}finally{
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				pstmt = null;
			}
			
			// The caller's content stream is closed in finally on both branches, whether the write
			// succeeded or failed.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				inputStream = null;
			}
		}	
	}
	
	/**
	 * 保存修改Clob內容.
	 * @param conn
	 * @param tableName
	 * @param columnName
	 * @param lstParameters 參數列表.
	 * @return 是否更新成功.
	 * @throws SQLException
	 */
	@Override
	public boolean updateClob(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException {
		boolean flag = false;
		try{
			// 此操作完全調用公用的方法實現
			flag = this.updateClobByString(conn, tableName, columnName, lstParameters);
		}catch(Exception ex){
			flag = false;
		}
		return flag;
	}
}
