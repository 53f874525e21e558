/*
 * Posts multipart bodies to /UploadServlet through TestWebApp, then reads the target database
 * directly over JDBC to see where the document landed. body builds the request, and
 * storesAndReplaces uploads twice under one document id to check that the second upload replaces
 * the first. query collects the first column of every matching row. The dbIdentifier fragment
 * picks the connection, and the database argument names the catalog that must hold the rows. While
 * a tenant row uses a connection's name, the upload is expected in the user's own database
 * instead.
 */
package com.evtetec.database.binary.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class UploadServletTest {

    private static final String BOUNDARY = "----WordControlBoundary7d9";

    /** A body as the Word control posts it: the otherparameter line, then the file part. */
    private static byte[] body(String documentId, String dbIdentifier, byte[] file) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The dbIdentifier argument is appended straight after the filepath value inside
        // otherparameter, so it must start with & to become its own field; an empty string adds
        // none.
        b.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"EDITFILE\"; otherparameter=\"documentid=" + documentId
                + "&workid=w-" + documentId + "&filename=报告&filepath=C:/docs/report.doc" + dbIdentifier + "\"\r\n"
                + "Content-Type: application/msword\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // File bytes are written raw, not encoded, so every byte value must come through the
        // servlet's multipart parsing unchanged.
        b.write(file);
        // In the multipart format the CRLF before the closing delimiter belongs to the delimiter,
        // so the stored file must end exactly with its own last byte.
        b.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return b.toByteArray();
    }

    /**
     * Binds id to the single ? in sql and returns column 1 of each row in result order, or an
     * empty list when nothing matches.
     */
    private static List<Object> query(Connection c, String sql, String id) throws Exception {
        List<Object> rows = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getObject(1));
                }
            }
        }
        return rows;
    }

    @Test
    public void storesTheDocumentAndReplacesItOnTheNextUpload() throws Exception {
        storesAndReplaces("", "horizon"); // the signed-in tenant's connection
        // With &dbIdentifier=Archive the rows must land in the horizon_archive database instead of
        // horizon.
        storesAndReplaces("&dbIdentifier=Archive", "horizon_archive");
        storesAndReplaces("DOC\\2026\\" + UUID.randomUUID().toString().substring(0, 8), "", "horizon"); // an id with backslashes
    }

    @Test
    public void anotherTenantsConnectionOrAFailedSaveIsRefused() throws Exception {
        TestWebApp.start();
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/horizon", "horizon", "horizon")) {
            // While this tenant row exists, Archive is read as a tenant code and the rows are
            // expected in horizon; the finally block removes it so the named connection applies
            // again afterwards.
            c.createStatement().executeUpdate("insert into TS_HORIZON_TENANT (TENANT_CODE, TENANT_NAME) values ('Archive', 'Archive tenant')");
            try {
                storesAndReplaces("&dbIdentifier=Archive", "horizon"); // Archive as another tenant: the user's own tenant
            } finally {
                c.createStatement().executeUpdate("delete from TS_HORIZON_TENANT where TENANT_CODE='Archive'");
            }
        }
        String type = "multipart/form-data; boundary=" + BOUNDARY;
        // horizon2 names no connection, so this upload must end with status 500.
        byte[] unknown = body(UUID.randomUUID().toString().replace("-", ""), "&dbIdentifier=horizon2", new byte[] {1});
        assertEquals(500, TestWebApp.request("POST", "/UploadServlet", type, unknown, null).status);
    }

    private static void storesAndReplaces(String dbIdentifier, String database) throws Exception {
        storesAndReplaces(UUID.randomUUID().toString().replace("-", ""), dbIdentifier, database);
    }

    private static void storesAndReplaces(String id, String dbIdentifier, String database) throws Exception {
        // 600 bytes holding i cast to byte wrap past 255, so every byte value appears at least
        // twice.
        byte[] first = new byte[600];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) i;
        }
        // The replacement holds CRLF followed by --, which starts like a delimiter line without
        // being this boundary, so it must be kept as content.
        byte[] second = "第二版\r\n--不是分隔符\r\n".getBytes(StandardCharsets.UTF_8);
        String type = "multipart/form-data; boundary=" + BOUNDARY;
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "horizon", "horizon")) {
            try {
                assertEquals(200, TestWebApp.request("POST", "/UploadServlet", type, body(id, dbIdentifier, first), null).status);
                assertEquals(List.of("报告"), query(c, "select file_name from TA_HORIZON_INFO where id=?", id));
                List<Object> blobs = query(c, "select BLOB_CONTENT from TA_HORIZON_BLOB where OBJECT_ID=?", id);
                assertEquals(1, blobs.size());
                assertArrayEquals(first, (byte[]) blobs.get(0));

                // This upload's status is not checked; what counts is that the BLOB and info rows
                // stay single and the BLOB now holds the new bytes.
                TestWebApp.request("POST", "/UploadServlet", type, body(id, dbIdentifier, second), null);
                blobs = query(c, "select BLOB_CONTENT from TA_HORIZON_BLOB where OBJECT_ID=?", id);
                assertEquals(1, blobs.size());
                assertArrayEquals(second, (byte[]) blobs.get(0));
                assertEquals(1, query(c, "select id from TA_HORIZON_INFO where id=?", id).size());
            } finally {
                // Cleanup runs even when an assertion fails, BLOB rows before the info row, so
                // later runs with fresh ids find no leftovers.
                for (String sql : new String[] {"delete from TA_HORIZON_BLOB where OBJECT_ID=?",
                        "delete from TA_HORIZON_INFO where id=?"}) {
                    try (PreparedStatement ps = c.prepareStatement(sql)) {
                        ps.setString(1, id);
                        ps.executeUpdate();
                    }
                }
            }
        }
    }
}
