/*
 * Exercises the static Access methods against MariaDB after TestWebApp.start, on the default
 * connection horizon and on the named connection Archive. Most tests seed rows of
 * TS_HORIZON_Dictionary under a fresh parent_id through seed, read or change them, and delete them
 * by that parent_id through clean, so tests do not see each other's rows. The rest cover CLOB and
 * BLOB columns, mapping H2 result sets onto beans, UUIDs and connection lookup, and replacing the
 * query operator by reparsing the system configuration, which that test restores in its finally
 * block.
 */
package com.evtetec.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.SystemConfigParser;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Object;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.Pages;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.TableColumn;

/** Access on MariaDB: the shipped default connection "horizon" and the named one "Archive". */
public class AccessTest {

    /**
     * Parameter rows must follow this column order: id, parent_id, dict_name, active, order_no.
     */
    private static final String INSERT = "insert into TS_HORIZON_Dictionary (id, parent_id, dict_name, active, order_no) values (?, ?, ?, ?, ?)";
    /**
     * Ordered by order_no, so rows seeded as 1, 2, 3 come back in that order and paging is
     * repeatable.
     */
    private static final String BY_PARENT = "select id, dict_name, active, order_no from TS_HORIZON_Dictionary where parent_id=? order by order_no";

    @BeforeClass
    public static void start() throws Exception {
        TestWebApp.start();
    }

    /** A row of TS_HORIZON_Dictionary, with an Integer and an int property. */
    public static class Dict {
        private String id, parentId, dictName;
        /**
         * As an Integer, active can be null, and saveObjectData then leaves the column as it is.
         */
        private Integer active;
        /**
         * Mapped from order_no; the update through saveObjectData below keeps the inserted 7 even
         * though the bean holds -9.
         */
        private int orderNo;
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getParentId() { return parentId; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public String getDictName() { return dictName; }
        public void setDictName(String dictName) { this.dictName = dictName; }
        public Integer getActive() { return active; }
        public void setActive(Integer active) { this.active = active; }
        public int getOrderNo() { return orderNo; }
        public void setOrderNo(int orderNo) { this.orderNo = orderNo; }
    }

    /** A row of TS_HORIZON_Dictionary with wrapper numbers, and a date-time read into a java.util.Date. */
    public static class Wrapped {
        private String id, parentId;
        private Long orderNo;
        /**
         * Has no setter, so the test assigns it directly; saving stores 1.0 as active 1.
         */
        private Double active;
        private java.util.Date stamp;
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getParentId() { return parentId; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public Long getOrderNo() { return orderNo; }
        public void setOrderNo(Long orderNo) { this.orderNo = orderNo; }
        public Double getActive() { return active; }
        public java.util.Date getStamp() { return stamp; }
        public void setStamp(java.util.Date stamp) { this.stamp = stamp; }
    }

    /** A query class named by &lt;database-processors&gt;. */
    public static class CountingQuery extends ExeQuery {
        /**
         * Counts each call of the overridden getMultiList so the configuration test can see that
         * Access reached this class.
         */
        int calls;
        public List getMultiList(String dbIdentifier, String strSQL, List lstCondition) {
            calls++;
            return super.getMultiList(dbIdentifier, strSQL, lstCondition);
        }
    }

    private static List row(Object... values) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and these lists
        // are handed to Access as parameter lists.
        return new ArrayList(Arrays.asList(values));
    }

    /** Three rows under a fresh parent_id, written as one batch. */
    private static String seed(String db) {
        String parent = Access.getUUID();
        List rows = new ArrayList();
        for (int i = 1; i <= 3; i++) {
            // Row i gets dict_name 名称i, active i % 2 and order_no i, so active runs 1, 0, 1 and
            // order_no 1, 2, 3.
            rows.add(row(Access.getUUID(), parent, "名称" + i, i % 2, i));
        }
        LinkedHashMap m = new LinkedHashMap();
        // The map pairs one SQL text with a list of parameter rows, all run as one batch.
        m.put(INSERT, rows);
        assertTrue(Access.executeMultiUpdate(m, db));
        return parent;
    }

    private static void clean(String parent, String db) {
        Access.executeUpdate("delete from TS_HORIZON_Dictionary where parent_id=?", row(parent), db);
    }

    @Test
    public void queriesAsListMapObjectAndPages() {
        String parent = seed("horizon");
        List ids = row(parent);

        List rows = Access.getMultiList(BY_PARENT, ids);
        assertEquals(3, rows.size());
        // subList(1, 4) drops the generated id and leaves the first row's dict_name, active and
        // order_no.
        assertEquals(row("名称1", 1, 1), ((List) rows.get(0)).subList(1, 4));
        // getSingleList returns the first row's columns, so index 1 is its dict_name.
        assertEquals("名称1", Access.getSingleList(BY_PARENT, ids).get(1));
        assertTrue(Access.getSingleList(BY_PARENT, row("none")).isEmpty());

        // Map keys are the lower-case column labels of the select.
        List maps = Access.getMultiMap(BY_PARENT, ids);
        assertEquals("名称3", ((Map) maps.get(2)).get("dict_name"));
        assertEquals("名称1", Access.getSingleMap(BY_PARENT, ids).get("dict_name"));

        List beans = Access.getMultiObject(BY_PARENT, ids, Dict.class);
        // The second bean is row 2, whose active is 2 % 2 = 0.
        assertEquals(Integer.valueOf(0), ((Dict) beans.get(1)).getActive());
        assertEquals(3, ((Dict) beans.get(2)).getOrderNo());
        assertEquals("名称1", ((Dict) Access.getSingleObject(BY_PARENT, ids, Dict.class)).getDictName());
        assertNull(Access.getSingleObject(BY_PARENT, row("none"), Dict.class));

        // Read as page 2 of size 2: over three rows that leaves only the third, as getPagingMap
        // with 2, 2 confirms next.
        Pages pages = new Pages("2", "2", 10);
        assertEquals(1, Access.getPagingList(BY_PARENT, ids, pages).size());
        assertEquals("名称3", ((Map) Access.getPagingMap(BY_PARENT, ids, 2, 2).get(0)).get("dict_name"));
        // Page 1 of size 2 holds order_no 1 and 2, so the second bean has 2.
        assertEquals(2, ((Dict) Access.getPagingObject(BY_PARENT, ids, 1, 2, Dict.class).get(1)).getOrderNo());
        assertEquals(3, Access.getRsCount(BY_PARENT, ids));

        // Table names come back in lower case.
        assertTrue(Access.getTableNames().contains("ts_horizon_dictionary"));
        Map columns = Access.getTableColumnMsg("TS_HORIZON_Dictionary");
        // Keys follow the table's column order and include dict_value and dict_type, which seed
        // never fills.
        assertEquals(Arrays.asList("id", "parent_id", "dict_name", "dict_value", "dict_type", "active", "order_no"),
                new ArrayList(columns.keySet()));
        assertEquals("java.lang.Integer", ((TableColumn) columns.get("active")).getColumnClassName());
        assertTrue(Access.getTableColumnMsg("TS_HORIZON_Dictionary", false).containsKey("dict_name"));
        clean(parent, "horizon");
    }

    @Test
    public void updatesRunInOneTransactionOnEitherConnection() {
        for (String db : new String[] {"horizon", "Archive"}) {
            String parent = seed(db);
            // Column 0 of the first row is the id of the row with order_no 1.
            String id = (String) Access.getSingleList(BY_PARENT, row(parent), db).get(0);
            assertTrue(Access.executeUpdate("update TS_HORIZON_Dictionary set dict_name=? where id=?", row("改名", id), db));

            LinkedHashMap m = new LinkedHashMap();
            // Both statements run in one transaction: all three rows get active 9, then one is
            // deleted, leaving 2.
            m.put("update TS_HORIZON_Dictionary set active=9 where parent_id=?", row(parent));
            m.put("delete from TS_HORIZON_Dictionary where id=?", row(id));
            assertTrue(Access.executeUpdate(m, db));
            assertEquals(2, Access.getRsCount("select id from TS_HORIZON_Dictionary where parent_id=? and active=9", row(parent), db));

            // A failing statement rolls back the ones before it.
            m = new LinkedHashMap();
            m.put("delete from TS_HORIZON_Dictionary where parent_id=?", row(parent));
            // This insert is expected to fail, so the delete before it must be rolled back and the
            // two rows stay.
            m.put("insert into TS_HORIZON_Dictionary (id) values (?)", row((Object) null));
            try {
                Access.executeUpdate(m, db);
                fail();
            } catch (HorizonException expected) {
            }
            LinkedHashMap batches = new LinkedHashMap();
            // A null parameter list runs the SQL as written; this update sets active to 0 before
            // the batch runs.
            batches.put("update TS_HORIZON_Dictionary set active=0 where parent_id='" + parent + "'", null);
            // Both batch rows use parent as their id, so the second is a duplicate and the whole
            // map, the active=0 update included, must be rolled back.
            batches.put(INSERT, row(row(parent, parent, "x", 1, 1), row(parent, parent, "dup", 1, 1)));
            try {
                Access.executeMultiUpdate(batches, db);
                fail();
            } catch (HorizonException expected) {
            }
            // Still two rows with active 9: neither failing map left a change behind.
            assertEquals(2, Access.getRsCount("select id from TS_HORIZON_Dictionary where parent_id=? and active=9", row(parent), db));
            clean(parent, db);
        }
    }

    @Test
    public void saveObjectDataInsertsThenUpdatesABean() {
        Dict d = new Dict();
        d.setParentId(Access.getUUID());
        d.setDictName("新建");
        d.setActive(1);
        d.setOrderNo(7);
        LinkedHashMap m = new LinkedHashMap();
        m.put("TS_HORIZON_Dictionary", d);
        // With no id set the bean is inserted, and a 32-character id is generated and written back
        // into it.
        assertTrue(Access.saveObjectData(m));
        assertEquals(32, d.getId().length());
        assertEquals(row(d.getId(), "新建", 1, 7), Access.getSingleList(BY_PARENT, row(d.getParentId())));

        Dict changed = new Dict();
        changed.setId(d.getId());
        changed.setDictName("修改");
        changed.setActive(2);
        changed.setOrderNo(-9);
        // Putting under the same key replaces the earlier bean; a list of beans is accepted too,
        // and a bean that has an id is updated.
        m.put("TS_HORIZON_Dictionary", Arrays.asList(changed));
        assertTrue(Access.saveObjectData(m));
        // dict_name and active are updated, while order_no stays 7 rather than -9.
        assertEquals(row(d.getId(), "修改", 2, 7), Access.getSingleList(BY_PARENT, row(d.getParentId())));
        // a null Integer is left as it is, like a null String
        changed.setActive(null);
        changed.setDictName(null);
        assertTrue(Access.saveObjectData(m));
        assertEquals(row(d.getId(), "修改", 2, 7), Access.getSingleList(BY_PARENT, row(d.getParentId())));
        clean(d.getParentId(), "horizon");

        Wrapped w = new Wrapped();
        w.parentId = Access.getUUID();
        w.orderNo = 8L;
        w.active = 1.0;
        m.put("TS_HORIZON_Dictionary", w);
        assertTrue(Access.saveObjectData(m));
        // The Long and Double are stored as order_no 8 and active 1, and dict_name, never set,
        // reads back null.
        assertEquals(row(w.getId(), null, 1, 8), Access.getSingleList(BY_PARENT, row(w.getParentId())));
        clean(w.getParentId(), "horizon");
    }

    @Test
    public void clobAndBlobContent() {
        String id = Access.getUUID();
        String text = "中文大字段内容，含符号 ✓ 与 English";
        Access.executeUpdate("insert into TA_HORIZON_CLOB (ID, OBJECT_ID) values (?, ?)", row(id, id));
        // The parameter list gives the row's ID first and the text second.
        assertTrue(Access.saveClob("TA_HORIZON_CLOB", "CLOB_CONTENT", row(id, text)));
        // This condition omits the where keyword, while getBlobContentBytes below is given it.
        assertEquals(text, Access.getClobContent("TA_HORIZON_CLOB", "CLOB_CONTENT", "ID='" + id + "'"));

        // 70000 bytes of i * 31: because 31 is odd, each run of 256 consecutive values covers
        // every byte value.
        byte[] bytes = new byte[70000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Access.executeUpdate("insert into TA_HORIZON_BLOB (ID, OBJECT_ID) values (?, ?)", row(id, id));
        assertTrue(Access.updateBlob("TA_HORIZON_BLOB", "BLOB_CONTENT", new ByteArrayInputStream(bytes), id));
        assertArrayEquals(bytes, Access.getBlobContentBytes("TA_HORIZON_BLOB", "BLOB_CONTENT", "where ID='" + id + "'"));
        // getBlobContent turns the same bytes into a String with the platform default charset,
        // hence new String(bytes) on this side.
        assertEquals(new String(bytes), Access.getBlobContent("TA_HORIZON_BLOB", "BLOB_CONTENT", "ID='" + id + "'"));
        // No matching row gives null, not an empty array.
        assertNull(Access.getBlobContentBytes("TA_HORIZON_BLOB", "BLOB_CONTENT", "ID='none'"));

        Access.executeUpdate("delete from TA_HORIZON_CLOB where ID=?", row(id));
        Access.executeUpdate("delete from TA_HORIZON_BLOB where ID=?", row(id));
    }

    @Test
    public void resultSetToObjectsOnH2() throws Exception {
        ResultSetProcessorImpl4Object processor = new ResultSetProcessorImpl4Object();
        // An in-memory H2 database needs no table: each query selects literals under labels that
        // the processor maps onto bean properties.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:");
                ResultSet clob = c.createStatement().executeQuery("select cast(null as clob) as comments");
                ResultSet stamp = c.createStatement().executeQuery("select timestamp '2024-03-05 13:14:15' as stamp, 8 as order_no")) {
            processor.setDataObjectClass(StorageAttachment.class);
            // A null CLOB becomes an empty string in the comments property.
            assertEquals("", ((StorageAttachment) processor.getResultSet(clob).get(0)).getComments());
            processor.setDataObjectClass(Wrapped.class);
            Wrapped w = (Wrapped) processor.getResultSet(stamp).get(0);
            // The timestamp lands in a java.util.Date field and the integer 8 in a Long.
            assertEquals(Timestamp.valueOf("2024-03-05 13:14:15"), w.getStamp());
            assertEquals(Long.valueOf(8), w.getOrderNo());
        }
    }

    @Test
    public void uuidsAndConnections() throws Exception {
        String a = Access.getUUID();
        // Access.getUUID gives 32 lower-case hex digits with no dashes.
        assertTrue(a, a.matches("[0-9a-f]{32}"));
        assertNotEquals(a, Access.getUUID());

        try (Connection def = ConnectionFactory.getDefaultConnection();
                Connection archive = ConnectionFactory.getConnection("Archive")) {
            assertEquals("horizon", def.getCatalog());
            assertEquals("horizon_archive", archive.getCatalog());
        }
        try {
            // Identifiers are matched case-sensitively: archive is not Archive.
            ConnectionFactory.getConnection("archive");
            fail();
        } catch (InvalidIdentifierException expected) {
        }
        // connection-type JNDI: the DataSource bound by WEB-INF/jetty-env.xml
        assertEquals(row("horizon"), Access.getSingleList("select database()", null, "HorizonJndi"));
    }

    @Test
    public void databaseProcessorsSwapInAnotherQueryClass() throws Exception {
        ConfigInfoParser parser = SystemConfigParser.getInstance();
        String shipped = parser.getParsedPath();
        // Inserts a database-processors element naming CountingQuery as the query processor just
        // before the closing system-config tag, keeping the rest of the shipped file.
        String xml = new String(Files.readAllBytes(new File(shipped).toPath()), "UTF-8").replace("</system-config>",
                "<database-processors><database-processor type=\"query\"><class>" + CountingQuery.class.getName()
                        + "</class></database-processor></database-processors></system-config>");
        // Written beside the shipped file, which stays unchanged for the restore in the finally
        // block.
        File swapped = new File(new File(shipped).getParentFile(), "systemConfig-processors.xml");
        Files.write(swapped.toPath(), xml.getBytes("UTF-8"));
        try {
            assertTrue(parser.parse(swapped.getPath()));
            // The cast fails unless the parse installed a CountingQuery as the query operator.
            CountingQuery query = (CountingQuery) DBOperatorProxy.getInstance().getQueryOperator();
            // getSingleList reaches the query operator's getMultiList exactly once, so calls
            // becomes 1.
            assertEquals(row(1), Access.getSingleList("select 1", null));
            assertEquals(1, query.calls);
            // Only the query type was configured, so the update operator stays the base one.
            assertSame(DBOperatorProxy.getInstance().getBaseUpdateOperator(), DBOperatorProxy.getInstance().getUpdateOperator());
        } finally {
            // Reparsing the shipped file brings back the base query operator for later tests.
            assertTrue(parser.parse(shipped));
        }
        assertSame(DBOperatorProxy.getInstance().getBaseQueryOperator(), DBOperatorProxy.getInstance().getQueryOperator());
    }
}
