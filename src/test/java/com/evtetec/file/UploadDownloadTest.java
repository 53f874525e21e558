/*
 * Drives the upload and download actions end to end against the running test web app and its
 * MariaDB database. Each test builds a multipart body by hand with multipart, posts it to a test
 * action, and turns the action's plain-text listing into a map from field to saved path,
 * attachment id and content id through saved. Assertions then check the file on disk, the
 * TA_HORIZON_INFO and TA_HORIZON_BLOB rows read back through query, and what download.action
 * returns. Tests that save files hand their maps to cleanUp in a finally block, so rows and files
 * are removed even when an assertion fails.
 */
package com.evtetec.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.TestWebApp.Response;

public class UploadDownloadTest {

    /** Parts are {field, file name or null for a text field, content}. */
    static Response multipart(String path, String[]... parts) throws Exception {
        // Each part is a boundary line, a Content-Disposition naming the field, and for file parts
        // a filename and Content-Type, then a blank line, the content and CRLF; for example
        // {"f1","a.txt","one"} yields the header with name="f1"; filename="a.txt", then "one",
        // while a null file name yields a plain text field with neither filename nor Content-Type.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] p : parts) {
            body.write(("--XbX\r\nContent-Disposition: form-data; name=\"" + p[0] + "\""
                    + (p[1] == null ? "" : "; filename=\"" + p[1] + "\"\r\nContent-Type: application/octet-stream")
                    + "\r\n\r\n" + p[2] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter is the boundary followed by two dashes; XbX must match the
        // boundary named in the Content-Type passed below, and field names and contents are
        // written unescaped, so none of them may contain a quote or the boundary text.
        body.write("--XbX--\r\n".getBytes(StandardCharsets.UTF_8));
        // The null last argument sends no cookie, so the upload runs outside any signed-in
        // session.
        return TestWebApp.request("POST", path, "multipart/form-data; boundary=XbX", body.toByteArray(), null);
    }

    /** field -> {saved file, attachment id, content id}, from the action's listing. */
    static Map<String, String[]> saved(Response r) {
        Map<String, String[]> m = new HashMap<>();
        // The listing has one line per saved field, as "field path attachmentId contentId"
        // separated by single spaces; blank lines are skipped, and an empty answer gives an empty
        // map.
        for (String line : r.text().split("\n")) {
            if (line.length() > 0) {
                String[] f = line.split(" ");
                // A line with fewer than four space-separated fields throws
                // ArrayIndexOutOfBoundsException, and a field listed twice keeps its last line.
                m.put(f[0], new String[] { f[1], f[2], f[3] });
            }
        }
        return m;
    }

    /**
     * Returns the first column of the first row, or null only when no row matches; the SQL must
     * contain exactly one placeholder, since only parameter 1 is bound.
     */
    static String query(String sql, String arg) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/horizon", "horizon", "horizon");
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                // A byte[] column such as BLOB_CONTENT is decoded as UTF-8 so it compares with
                // plain text; a SQL NULL value goes through String.valueOf(Object) and comes back
                // as the string "null", not as null.
                return rs.next() ? String.valueOf(rs.getObject(1) instanceof byte[] ? new String(rs.getBytes(1),
                        StandardCharsets.UTF_8) : rs.getString(1)) : null;
            }
        }
    }

    /**
     * For each saved entry it deletes the info row by attachment id, the blob row by content id
     * and the file by path; a row or file that is already gone only yields a zero count or false,
     * and an empty map does nothing.
     */
    static void cleanUp(Map<String, String[]> files) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/horizon", "horizon", "horizon")) {
            for (String[] f : files.values()) {
                c.createStatement().executeUpdate("delete from TA_HORIZON_INFO where id='" + f[1] + "'");
                c.createStatement().executeUpdate("delete from TA_HORIZON_BLOB where id='" + f[2] + "'");
                new File(f[0]).delete();
            }
        }
    }

    /**
     * Five files in one upload: the expected outcome per field is f1 on disk with no info row, f2
     * and f3 on disk with save_type 0, and f4 and f5 stored in the database with save_type 1.
     */
    @Test
    public void uploadTypesSaveToDiskOrBlobAndDownloadBack() throws Exception {
        Map<String, String[]> s = saved(multipart("/test/upload.action", new String[] { "f1", "a.txt", "one" },
                new String[] { "f2", "b.txt", "two" }, new String[] { "f3", "c.txt", "three" },
                new String[] { "f4", "d.txt", "four" }, new String[] { "f5", "e.txt", "five" }));
        try {
            // The message lists the keys that came back, so a missing field is named in the
            // failure.
            assertEquals(s.keySet().toString(), 5, s.size());
            assertEquals("one", Files.readString(new File(s.get("f1")[0]).toPath()));
            // f1 has a file on disk but its attachment id finds no TA_HORIZON_INFO row.
            assertNull(query("select id from TA_HORIZON_INFO where id=?", s.get("f1")[1]));
            for (String f : new String[] { "f2", "f3" }) {
                assertTrue(new File(s.get(f)[0]).exists());
                assertEquals("0", query("select save_type from TA_HORIZON_INFO where id=?", s.get(f)[1]));
            }
            for (String f : new String[] { "f4", "f5" }) {
                // Database-stored files must leave nothing at the listed path.
                assertFalse(new File(s.get(f)[0]).exists());
                assertEquals("1", query("select save_type from TA_HORIZON_INFO where id=?", s.get(f)[1]));
            }
            // The blob row is found by the content id, the third listing column, not by the
            // attachment id.
            assertEquals("five", query("select BLOB_CONTENT from TA_HORIZON_BLOB where id=?", s.get("f5")[2]));

            // Download by attachment id streams the disk-stored f2 and names the original file in
            // Content-Disposition.
            Response r = TestWebApp.get("/file/download.action?id=" + s.get("f2")[1]);
            assertEquals("two", r.text());
            assertEquals("attachment; filename=\"b.txt\"", r.header("Content-Disposition"));
            // Adding dbIdentifier=horizon must give the same content as the default lookup.
            r = TestWebApp.get("/file/download.action?dbIdentifier=horizon&id=" + s.get("f2")[1]);
            assertEquals("two", r.text());
            // The blob-stored f4 comes back through the same action with its original name.
            r = TestWebApp.get("/file/download.action?id=" + s.get("f4")[1]);
            assertEquals("four", r.text());
            assertEquals("attachment; filename=\"d.txt\"", r.header("Content-Disposition"));
            assertEquals("four", TestWebApp.get("/file/download.action?dbIdentifier=horizon&id=" + s.get("f4")[1]).text());
            // A fresh random UUID matches no info row, so the page carries the missing-attachment
            // message.
            assertTrue(TestWebApp.get("/file/download.action?id=" + UUID.randomUUID()).text().contains("没有对应的附件记录"));
        } finally {
            cleanUp(s);
        }
    }

    /**
     * Uploads one disk-stored file (f2) and one database-stored file (f4), then posts to
     * uploadUpdate.action the old ids as text fields aid, bid and cid together with new files for
     * the same fields.
     */
    @Test
    public void updateAndRenewReplaceTheSavedContent() throws Exception {
        Map<String, String[]> s = saved(multipart("/test/upload.action", new String[] { "f2", "b.txt", "two" },
                new String[] { "f4", "d.txt", "four" }));
        // Starting with an empty map keeps cleanUp(u) harmless when the update request throws
        // before u is assigned.
        Map<String, String[]> u = new HashMap<>();
        try {
            u = saved(multipart("/test/uploadUpdate.action", new String[] { "aid", null, s.get("f2")[1] },
                    new String[] { "bid", null, s.get("f4")[1] }, new String[] { "cid", null, s.get("f4")[2] },
                    new String[] { "f2", "b2.txt", "two-new" }, new String[] { "f4", "d2.txt", "four-new" }));
            // The update keeps the attachment id and replaces what it points to.
            assertEquals(s.get("f2")[1], u.get("f2")[1]);
            assertFalse("the old file is not held", new File(s.get("f2")[0]).exists());
            // The stored file name drops the extension: the upload name b2.txt is saved as b2.
            assertEquals("b2", query("select file_name from TA_HORIZON_INFO where id=?", s.get("f2")[1]));
            assertEquals("two-new", TestWebApp.get("/file/download.action?id=" + s.get("f2")[1]).text());
            // The old blob row under f4's content id is gone, while the same attachment id now
            // serves the new content.
            assertNull(query("select id from TA_HORIZON_BLOB where id=?", s.get("f4")[2]));
            assertEquals("four-new", TestWebApp.get("/file/download.action?id=" + s.get("f4")[1]).text());
        } finally {
            cleanUp(s);
            // Both maps share attachment ids, so some of the second cleanUp's deletes find
            // nothing, which is harmless.
            cleanUp(u);
        }
    }

    @Test
    public void filesTooLargeOrWithRefusedExtensionsAreNotSaved() throws Exception {
        // A random base name lets the end of the test look for any info row this test might have
        // written, by file_name.
        String name = UUID.randomUUID().toString();
        // Each row holds the field, the file name, the content and a fragment the error page must
        // contain.
        String[][] refused = {
            { "f2", name + ".txt", "x".repeat(101), "大小超过" },    // field's allowable-max-size
            { "f2", name + ".pdf", "pdf", "不允许上传" },             // field's allowable-extensions
            { "f3", name + ".exe", "exe", "不允许上传" },             // field's inverse list
            { "g", name + ".exe", "exe", "不允许上传" }               // global allowable-extensions
        };
        // The app is started before the upload directory is counted; the same count must hold at
        // the end, showing no refused file reached the directory.
        TestWebApp.start();
        int stored = new File("target/horizon/upload").list().length;
        for (String[] c : refused) {
            String page = multipart("/test/upload.action", new String[] { c[0], c[1], c[2] }).text();
            // The failure message carries the file name and the whole page, and the page must show
            // both the error heading and the expected fragment.
            assertTrue(c[1] + ": " + page, page.contains("<h1>错误</h1>") && page.contains(c[3]));
        }
        String page = multipart("/test/upload.action", new String[] { "g", "<img src=x>.exe", "exe" }).text();
        // A file name carrying markup must appear with &lt; and &gt; escaped, and no raw <img tag
        // may reach the page.
        assertTrue(page, page.contains("不允许上传文件 &lt;img src=x&gt;.exe") && !page.contains("<img"));
        // noUpload.action answers with empty text for a file post that would otherwise be allowed.
        assertEquals("", multipart("/test/noUpload.action", new String[] { "f2", name + ".txt", "two" }).text());
        assertNull(query("select id from TA_HORIZON_INFO where file_name=?", name));
        assertEquals(stored, new File("target/horizon/upload").list().length);
    }

    @Test
    public void plainUploaderSavesTheAllowedFiles() throws Exception {
        // The answer is one line listing the text parameters, then one line per saved file path.
        String[] lines = multipart("/test/plainUpload.jsp", new String[] { "note", null, "hi" },
                new String[] { "f", "a.txt", "one" }, new String[] { "g", "b.jpg", "two" }).text().split("\n");
        assertEquals("params=[note]", lines[0]);
        assertEquals(3, lines.length);
        for (int i = 1; i < 3; i++) {
            File f = new File(lines[i]);
            // Saved names start with atta, and the delete inside the assertion both removes the
            // file and fails the test when it does not exist.
            assertTrue(lines[i], f.getName().startsWith("atta") && f.delete());
        }
        lines = multipart("/test/plainUpload.jsp", new String[] { "f", "a.txt", "one" },
                new String[] { "g", "c.exe", "bad" }).text().split("\n");
        // With c.exe in the same body the answer is a single line, so no path is listed for either
        // file.
        assertEquals(1, lines.length);
        // a body cut off before its closing boundary
        byte[] cut = "--XbX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\none".getBytes(StandardCharsets.UTF_8);
        // A body without its closing boundary gets no parameters and the refused answer, compared
        // after trim.
        assertEquals("params=[] refused", TestWebApp.request("POST", "/test/plainUpload.jsp", "multipart/form-data; boundary=XbX", cut, null).text().trim());
    }
}
