/*
 * Saves a StorageBlob's stream content into a table the caller names, either as a new row or as
 * the replacement BLOB of an existing row, and inherits every other operation from
 * CommonXlobProcessor. No default table is supplied. The content stream is closed in the finally
 * once the statement work is done.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

public class XlobProcessorImpl4MySql extends CommonXlobProcessor {

    private static Logger logger = Logger.getLogger(XlobProcessorImpl4MySql.class);

    public XlobProcessorImpl4MySql() {
    }

    /**
     * @param conn:
     * @param storageBlob:必须设置表名和列（字段）名
     * 如果ID值为null串或根本就没有设置，则会自动生成
     * @return void
     * @description 保存或更新一个StorageBlob对象到数据库，完成后关闭其输入流
     */
    @Override
    public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null.[database connection is null.]");
        }
        if (storageBlob == null) {
            throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
        }

        // With no defaults, a missing or empty table or column name is rejected before anything is
        // read.
        String tableName = storageBlob.getTableName();
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("StorageBlob对象中没有设置表名.[the StorageBlob object hasn't the table name.]");
        }
        String columnName = storageBlob.getColumnName();
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("StorageBlob对象中没有设置Blob字段名.[the StorageBlob object hasn't the blob column name.]");
        }
        InputStream inputStream = storageBlob.getContent();
        if (inputStream == null) {
            throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）.[the StorageBlob object hasn't content(An InputStream object).]");
        }
        //开始获取文件，并保存到数据库中
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        // The whole stream is copied into memory in 1024-byte chunks; for example, 3000 bytes
        // arrive as 1024, 1024 and 952. This happens before the try, so an IOException here
        // propagates unwrapped and the finally below does not run.
        while ((rc = inputStream.read(buff)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] bytes = swapStream.toByteArray();
        ByteArrayInputStream bytestream = new ByteArrayInputStream(bytes);

        PreparedStatement pstmt = null;
        try {
            if (storageBlob.isNew()) {
                String objectId = storageBlob.getObjectId();
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                //获取主键值id
                String primaryId = storageBlob.getId();
                // A blank ID is replaced by a UUID that is also set on the object, so the caller
                // can read the new row's ID.
                if (primaryId == null || primaryId.trim().length() == 0) {
                    primaryId = Access.getUUID();
                    storageBlob.setId(primaryId);
                }
                pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                // available() on the fresh ByteArrayInputStream equals the buffered size (3000 in
                // the example), which gives the driver the exact length.
                pstmt.setBinaryStream(3, bytestream, bytestream.available());
                pstmt.executeUpdate();
            } else {
                pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
                pstmt.setBinaryStream(1, bytestream, bytestream.available());
                pstmt.setString(2, storageBlob.getId());
                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            // Failures inside the try, including the missing object ID, are logged and replaced by
            // one generic HorizonException.
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
            // The original stream is closed on every path that entered the try, whether it
            // succeeded or failed. Errors from closing are only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                inputStream = null;
            }
        }
    }
}
