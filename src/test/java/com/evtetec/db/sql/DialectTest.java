/*
 * Checks how each configured SQL dialect pages queries, lists tables and rewrites the HZSQL_
 * functions, and how the LOB processors write and read CLOB and BLOB content. addStandIns must run
 * first: it copies the connections of standin-connections.xml into the database-connections
 * element of the shipped configuration, writes the result beside it and parses that file, so
 * Access can reach the Oracle, SqlServer, DM, GBase and KingBase identifiers. restore parses the
 * shipped file again. check runs the shared checks on one connection; the other tests compare
 * generated SQL text where it is not run.
 */
package com.evtetec.db.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.ConfigurationParser;
import com.evtetec.db.Access;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xlob.CommonXlobProcessor;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.db.xlob.XlobProcessorImpl4DB2;
import com.evtetec.db.xlob.XlobProcessorImpl4DM;
import com.evtetec.db.xlob.XlobProcessorImpl4GBase;
import com.evtetec.db.xlob.XlobProcessorImpl4Oracle;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageClob;

/**
 * Each dialect's paging, table list and HZSQL functions through Access: MYSQL on MariaDB, the others on the
 * stand-ins of standin-connections.xml (added to the shipped configuration for this class), DB2 by its SQL.
 */
public class DialectTest {

    /**
     * Paired by index with VALUES, each the prefix expected on the row NAME='abcdef':
     * SUBSTR(NAME,2,3) gives bcd, INSTR(NAME,'cd',1) gives 3, LENGTH(NAME) gives 6 and
     * REPLACE(NAME,'cd','XY') gives abXYef.
     */
    private static final String[] FUNCTIONS = {"HZSQL_CONCAT(NAME,'-',NAME)", "HZSQL_GETSYSDATE", "HZSQL_GETDATE(D)",
        "HZSQL_GETTIME(D)", "HZSQL_SUBSTR(NAME,2,3)", "HZSQL_ADDMONTH(D,2)", "HZSQL_INSTR(NAME,'cd',1)",
        "HZSQL_LENGTH(NAME)", "HZSQL_REPLACE(NAME,'cd','XY')", "HZSQL_GETYM(D)", "HZSQL_GETYEAR(D)", "HZSQL_GETDATETIME(D)"};
    /**
     * Compared with startsWith, so each value need only be a prefix; HZSQL_GETSYSDATE is checked
     * only by its leading 20.
     */
    private static final String[] VALUES = {"abcdef-abcdef", "20", "2024-03-05", "13-14-15", "bcd", "2024-05-05", "3",
        "6", "abXYef", "2024-03", "2024", "2024-03-05 13:14"};
    /**
     * Ordered by NAME, so the three rows page as abcdef, bcd, cde.
     */
    private static final String PAGE = "select ID, NAME from HZ_DIALECT_TEST where GRP=? order by NAME";
    /**
     * Path of the configuration parsed before this class, kept for restore.
     */
    private static String shipped;

    @BeforeClass
    public static void addStandIns() throws Exception {
        TestWebApp.start();
        ConfigInfoParser parser = ConfigurationParser.getInstance();
        shipped = parser.getParsedPath();
        Document config = new SAXReader().read(new File(shipped));
        Element connections = config.getRootElement().element("database-connections");
        // createCopy gives each element without its parent document, so it can be added to the
        // configuration's tree.
        for (Object e : new SAXReader().read(DialectTest.class.getResource("standin-connections.xml")).getRootElement().elements()) {
            connections.add(((Element) e).createCopy());
        }
        File withStandIns = new File(new File(shipped).getParentFile(), "configuration-standins.xml");
        Files.write(withStandIns.toPath(), config.asXML().getBytes("UTF-8"));
        assertTrue(parser.parse(withStandIns.getPath()));
    }

    @AfterClass
    public static void restore() {
        assertTrue(ConfigurationParser.getInstance().parse(shipped));
    }

    private static List list(Object... values) {
        return new ArrayList(Arrays.asList(values));
    }

    private static String names(List maps) {
        List names = new ArrayList();
        for (Object m : maps) {
            // Map keys are lower-case column labels.
            names.add(((Map) m).get("name"));
        }
        return names.toString();
    }

    /**
     * Three rows under a fresh group, then paging, the table list and the HZSQL functions except the skipped ones
     * (indexes into FUNCTIONS that the stand-in cannot run). Returns the group.
     */
    private static String check(String db, int... skipped) {
        // if not exists lets several checks share the table; each call still writes under a new
        // group of its own.
        Access.executeUpdate("create table if not exists HZ_DIALECT_TEST (ID varchar(32) primary key, GRP varchar(32), "
                + "NAME varchar(64), D timestamp)", null, db);
        String grp = Access.getUUID();
        for (String name : new String[] {"abcdef", "bcd", "cde"}) {
            Access.executeUpdate("insert into HZ_DIALECT_TEST (ID, GRP, NAME, D) values (?, ?, ?, ?)",
                    list(Access.getUUID(), grp, name, Timestamp.valueOf("2024-03-05 13:14:15")), db);
        }
        // Page 1 of size 2 gives the first two names, page 2 the third.
        assertEquals("[abcdef, bcd]", names(Access.getPagingMap(PAGE, list(grp), 1, 2, db)));
        assertEquals("[cde]", names(Access.getPagingMap(PAGE, list(grp), 2, 2, db)));
        assertTrue(Access.getTableNames(db).toString().toUpperCase().contains("HZ_DIALECT_TEST"));

        StringBuilder select = new StringBuilder();
        List expected = new ArrayList();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            // binarySearch needs skipped in ascending order, as each caller passes it.
            if (Arrays.binarySearch(skipped, i) < 0) {
                select.append(select.length() == 0 ? "select " : ", ").append(FUNCTIONS[i]);
                expected.add(VALUES[i]);
            }
        }
        // The select holds only the functions kept, so row and expected line up by index.
        List row = Access.getSingleList(select + " from HZ_DIALECT_TEST where GRP=? and NAME='abcdef'", list(grp), db);
        assertEquals(expected.size(), row.size());
        for (int i = 0; i < row.size(); i++) {
            // Values are compared as strings by prefix, whatever type the driver returns.
            assertTrue(row.get(i) + " <> " + expected.get(i), String.valueOf(row.get(i)).startsWith((String) expected.get(i)));
        }
        return grp;
    }

    @Test
    public void mysqlOnMariaDB() {
        String grp = check("horizon");
        Access.executeUpdate("delete from HZ_DIALECT_TEST where GRP=?", list(grp));
    }

    @Test
    public void oracleOnH2() {
        check("Oracle");
    }

    @Test
    public void sqlServerOnH2() {
        // H2 has no CONVERT with a style: those are checked as SQL.
        String grp = check("SqlServer", 2, 3, 9, 10, 11);
        String star = "select * from HZ_DIALECT_TEST where GRP=?"; // no ORDER BY: paged in the order of ID
        // Three rows in pages of two: two on page 1, one on page 2.
        assertEquals(2, Access.getPagingMap(star, list(grp), 1, 2, "SqlServer").size());
        assertEquals(1, Access.getPagingMap(star, list(grp), 2, 2, "SqlServer").size());
        SQLParser parser = new SQLParser("SQLSERVER", null);
        // GETDATE, GETTIME and GETDATETIME, left out of check above, are compared here as
        // generated SQL text.
        assertEquals("select convert(char(10),D,20), convert(char(8),D,108), convert(char(16),D,20) from T",
                parser.parse("select HZSQL_GETDATE(D), HZSQL_GETTIME(D), HZSQL_GETDATETIME(D) from T"));
        // the SQL Server 2000 dialect (chosen by product version) pages with TOP n ... NOT IN
        SqlServer2000Diaect sql2000 = new SqlServer2000Diaect();
        assertEquals("[abcdef, bcd]", names(Access.getMultiMap(sql2000.getPaginationSQL(PAGE, 1, 2, null), list(grp), "SqlServer")));
        List params = list(grp);
        // The same params list goes into getPaginationSQL and then to execution, so whatever the
        // dialect does with it for page 2 is what gets bound.
        assertEquals("[cde]", names(Access.getMultiMap(sql2000.getPaginationSQL(PAGE, 2, 2, params), params, "SqlServer")));
        // an ORDER BY stays out of derived tables and after the added where clause
        assertEquals("select top 2 ID, NAME from T order by NAME", sql2000.getPaginationSQL("select ID, NAME from T order by NAME", 1, 2, null));
        String all = "select ID, NAME from HZ_DIALECT_TEST order by NAME";
        assertEquals("[cde]", names(Access.getMultiMap(sql2000.getPaginationSQL(all, 2, 2, null), null, "SqlServer")));
        // The union is wrapped as derived table a and its ORDER BY moves, lower-cased, into
        // ROW_NUMBER() OVER; page 1 of size 2 is rownumber_ 1 to 2.
        assertEquals("select * from (select ROW_NUMBER() OVER(order by name) rownumber_, a.* from (select ID, NAME from T union "
                + "select ID, NAME from U) a) b where b.rownumber_ between 1 and 2",
                new SqlServerDiaect().getPaginationSQL("select ID, NAME from T UNION select ID, NAME from U ORDER BY NAME", 1, 2, null));
        // a single column with an alias is ordered by its alias
        List aliased = Access.getPagingMap("select NAME as N from HZ_DIALECT_TEST where GRP=?", list(grp), 1, 2, "SqlServer");
        // The map key is the lower-case alias n.
        assertEquals("abcdef", ((Map) aliased.get(0)).get("n"));
    }

    @Test
    public void dmAndGBaseOnH2() {
        // Index 5, HZSQL_ADDMONTH, is left out on both connections.
        check("DM", 5);
        check("GBase", 5);
    }

    @Test
    public void kingBaseOnPostgreSQL() {
        // add_months and instr are KingBase's own functions, which PostgreSQL lacks.
        String grp = check("KingBase", 5, 6);
        // the search string is replaced as a whole, not character by character
        assertEquals(list("abcdef"), Access.getSingleList("select HZSQL_REPLACE(NAME,'ce','X') from HZ_DIALECT_TEST where GRP=? and NAME='abcdef'",
                list(grp), "KingBase"));
        Access.executeUpdate("delete from HZ_DIALECT_TEST where GRP=?", list(grp), "KingBase");
    }

    @Test
    public void quotedArgumentsAndRequestValues() {
        // quoted arguments stay as written, commas, parentheses and dollar signs included
        assertEquals("select NAME || ' (' || ID || ')', replace(NAME,'c','US$') from T",
                new SQLParser("ORACLE", null).parse("select HZSQL_CONCAT(NAME,' (',ID,')'), HZSQL_REPLACE(NAME,'c','US$') from T"));
        // $name$ takes the request's value as a bind parameter
        Map values = Map.of("GRP", "g1", "NAME", "abcdef");
        // The proxy answers any call with the value mapped to its first argument, so a lookup by
        // GRP gives g1.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> values.get(args[0]));
        List params = new ArrayList();
        // Each $name$ becomes name=? and its value is appended to params in the order found.
        assertEquals("select ID from T where GRP=? and NAME=?",
                AbstractSQLDiaect.splitpgargs("select ID from T where $GRP$ and $NAME$", request, params));
        assertEquals(list("g1", "abcdef"), params);
    }

    @Test
    public void db2Sql() {
        // DB2 is checked as SQL text only, with no connection.
        SQLParser db2 = new SQLParser("DB2", null);
        assertEquals("select NAME || '-' || ID, D + 2 MONTHS, posstr(NAME,'cd'), LEFT(TO_CHAR(D, 'YYYY-MM-DD HH24:MI:SS'),16) from T",
                db2.parse("select HZSQL_CONCAT(NAME,'-',ID), HZSQL_ADDMONTH(D,2), HZSQL_INSTR(NAME,'cd',1), HZSQL_GETDATETIME(D) from T"));
        // Page 2 of size 2 covers row numbers (2 - 1) * 2 + 1 = 3 through 2 * 2 = 4.
        assertEquals("select * from ( select rownumber() over() as rownumber_, row_.* from (select ID from T order by ID) as row_ ) "
                + "as temp_ where rownumber_ between 3 and 4", db2.getPaginationSQL("select ID from T order by ID", 2, 2, null));
    }

    private static void lobTable(String db) {
        // The KingBase connection gets text and bytea columns instead of clob and blob.
        Access.executeUpdate("create table if not exists HZ_XLOB_TEST (ID varchar(32) primary key, OBJECT_ID varchar(64), "
                + ("KingBase".equals(db) ? "CLOB_CONTENT text, BLOB_CONTENT bytea)" : "CLOB_CONTENT clob, BLOB_CONTENT blob)"), null, db);
    }

    /** Chinese text saved (saveUpdateClob) and updated (updateClob) by each processor that writes clobs itself. */
    @Test
    public void lobProcessorsKeepChineseClobText() throws Exception {
        String text = "中文大字段内容，含符号 ✓ 与 English";
        // Each case pairs a connection identifier with a processor; DB2's processor runs on the DM
        // connection.
        Object[][] cases = {{"KingBase", new CommonXlobProcessor()}, {"DM", new XlobProcessorImpl4DM()},
            {"DM", new XlobProcessorImpl4DB2()}, {"GBase", new XlobProcessorImpl4GBase()}}; // DB2's processor on an H2 stand-in
        for (Object[] c : cases) {
            String db = (String) c[0];
            XlobProcessor xlob = (XlobProcessor) c[1];
            String name = xlob.getClass().getSimpleName() + " on " + db;
            lobTable(db);
            StorageClob sc = new StorageClob();
            sc.setTableName("HZ_XLOB_TEST");
            sc.setColumnName("CLOB_CONTENT");
            sc.setObjectId("xlob");
            sc.setClobContent(text);
            try (Connection conn = ConnectionFactory.getConnection(db)) {
                // sc has no id before this call; saveUpdateClob sets the one that sc.getId()
                // returns afterwards.
                xlob.saveUpdateClob(conn, sc);
                assertEquals(name, list(text), Access.getSingleList("select CLOB_CONTENT from HZ_XLOB_TEST where ID=?", list(sc.getId()), db));
                // The parameter list gives the id first and the new text second.
                assertTrue(xlob.updateClob(conn, "HZ_XLOB_TEST", "CLOB_CONTENT", list(sc.getId(), "更新：" + text)));
            }
            // Read through Access after conn is closed, so the updated text must be visible
            // outside that connection.
            assertEquals(name, list("更新：" + text), Access.getSingleList("select CLOB_CONTENT from HZ_XLOB_TEST where ID=?", list(sc.getId()), db));
            Access.executeUpdate("delete from HZ_XLOB_TEST where ID=?", list(sc.getId()), db);
        }
    }

    /** Binary bytes written into a blob from its start, through updateBlob from a stream that comes in parts, and read back. */
    @Test
    public void lobProcessorsKeepBinaryBlobBytes() throws Exception {
        byte[] bytes = new byte[70000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        try (Connection conn = ConnectionFactory.getConnection("Oracle")) {
            // createBlob gives an empty Blob that saveBlob fills from its start.
            Blob blob = conn.createBlob();
            new XlobProcessorImpl4Oracle().saveBlob(blob, new ByteArrayInputStream(bytes));
            // Blob positions start at 1.
            assertArrayEquals(bytes, blob.getBytes(1, (int) blob.length()));
        }
        lobTable("GBase");
        for (String db : new String[] {"horizon", "GBase"}) { // CommonXlobProcessor's updateBlob on MariaDB, GBase's own
            String id = Access.getUUID();
            String table = "horizon".equals(db) ? "TA_HORIZON_BLOB" : "HZ_XLOB_TEST";
            Access.executeUpdate("insert into " + table + " (ID, OBJECT_ID) values (?, ?)", list(id, id), db);
            // available() on a SequenceInputStream reports only the current part, 1000 bytes, so
            // updateBlob must read to end of stream to store all 70000.
            InputStream parts = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 1000),
                    new ByteArrayInputStream(bytes, 1000, bytes.length - 1000)); // available() gives the first part only
            assertTrue(Access.updateBlob(table, "BLOB_CONTENT", parts, id, db));
            assertArrayEquals(db, bytes, Access.getBlobContentBytes(table, "BLOB_CONTENT", "where ID='" + id + "'", db));
            Access.executeUpdate("delete from " + table + " where ID=?", list(id), db);
        }
    }

    /** A failing query when reading a lob by its id reaches the caller (the stand-in has no TA_HORIZON_BLOB/CLOB). */
    @Test
    public void lobReadFailuresAreNotHidden() throws Exception {
        // Only the id is set; getClob looks the content up by it.
        StorageClob sc = new StorageClob();
        sc.setId("none");
        try (Connection conn = ConnectionFactory.getConnection("Oracle")) {
            try {
                // The lookup query fails on this connection, and that failure must come out as a
                // HorizonException rather than an empty result.
                new CommonXlobProcessor().getBlob(conn, "none", new ByteArrayOutputStream());
                fail();
            } catch (HorizonException expected) {
            }
            try {
                new CommonXlobProcessor().getClob(conn, sc);
                fail();
            } catch (HorizonException expected) {
            }
        }
    }
}
