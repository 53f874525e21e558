/*
 * Declares the large-object operations that each database-specific processor provides. These are
 * saving or updating a BLOB or CLOB row from a StorageBlob or StorageClob, copying BLOB bytes to
 * an OutputStream, reading CLOB text, and overwriting one BLOB or CLOB column of the row chosen by
 * an ID.
 */
package com.evtetec.db.xlob;

import com.evtetec.module.StorageBlob;
import com.evtetec.module.StorageClob;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface XlobProcessor {

    public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception;

    public void getBlob(Connection conn, String sql, OutputStream stream) throws Exception;

    public void saveBlob(Blob blob, InputStream stream) throws SQLException;

    public boolean updateBlob(Connection conn, String tableName, String columnName, InputStream inputStream, String idValue) throws Exception;

    public void getBlob(Blob b, OutputStream stream) throws SQLException;

    public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception;

    public String getClob(Connection conn, StorageClob storageClob) throws Exception;

    public String getClobContent(Clob b) throws SQLException;

    /**
     * The DM implementation reads the row ID from element 0 of lstParameters and the new text from
     * element 1.
     */
    public boolean updateClob(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException;
}
