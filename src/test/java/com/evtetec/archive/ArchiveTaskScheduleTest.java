/*
 * Tests the scheduled archive task across the default and archive databases, and provides helpers
 * that the other archive tests reuse. createTables builds the test tables in both databases, sql
 * and column run statements and queries, and newMapping registers a mapping with its sub-table and
 * returns the mapping id. The test seeds one old row, one new row, a sub-row and a failing
 * mapping, runs the task directly and checks that only the old row was archived. The finally block
 * removes mappings, rows and log entries so repeated runs start clean.
 */
package com.evtetec.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.db.Access;

public class ArchiveTaskScheduleTest {

    /** The tests' own business tables (main tables id/created/RECYCLE, sub-table main_id) in both databases. */
    public static void createTables() {
        // null stands for the default database, and the second pass builds the same tables in the
        // archive database.
        for (String db : new String[] { null, StaticVar.archiveIdentifier }) {
            for (String t : new String[] { "T_ARC_MAP", "T_ARC_LOGIC", "T_ARC_PHYS", "T_ARC_SCHED" }) {
                sql(db, "CREATE TABLE IF NOT EXISTS " + t
                        + " (id varchar(64) PRIMARY KEY, created varchar(32), RECYCLE varchar(2))");
            }
            sql(db, "CREATE TABLE IF NOT EXISTS T_ARC_SUB (id varchar(64) PRIMARY KEY, main_id varchar(64), note varchar(64))");
            // This table has no RECYCLE column, which makes a logical archive of it fail.
            sql(db, "CREATE TABLE IF NOT EXISTS T_ARC_NOFLAG (id varchar(64) PRIMARY KEY, created varchar(32))");
        }
    }

    /** Runs one statement on the default database (db null) or on the given connection. */
    public static void sql(String db, String sql, Object... params) {
        List p = new ArrayList(Arrays.asList(params));
        // Fails the test, with the statement as message, when executeUpdate returns false.
        assertTrue(sql, db == null ? Access.executeUpdate(sql, p) : Access.executeUpdate(sql, p, db));
    }

    /** The first column of the rows a query gives, on the default database (db null) or the given one. */
    public static List<Object> column(String db, String sql, Object... params) {
        List p = new ArrayList(Arrays.asList(params));
        List<Object> values = new ArrayList<>();
        for (Object row : db == null ? Access.getMultiList(sql, p) : Access.getMultiList(sql, p, db)) {
            // Each row is a List of column values, and only index 0 is kept.
            values.add(((List) row).get(0));
        }
        return values;
    }

    /** A mapping of a main table (date column created) with the sub-table T_ARC_SUB; returns its id. */
    public static String newMapping(String name, String table, String months, String archiveType) {
        Mapping m = new Mapping();
        m.setArchivename(name);
        m.setSourcetable(table);
        m.setApptabletype("0");
        m.setIntervalnum(months);
        m.setColumnname("created");
        m.setArchivetype(archiveType);
        m.setAttachment("0");
        m.setOpinion("0");
        m.setFlowrecord("0");
        // One sub-table, T_ARC_SUB, linked by main_id. MappingActionTest shows entries read back
        // carrying an extra first value.
        m.setSubTableList(new ArrayList(List.of(List.of("T_ARC_SUB", "main_id"))));
        assertTrue(MappingUtil.newMapping(m));
        // The name is a random UUID, so the first row found is this mapping.
        return (String) column(null, "select id from TV_HORIZON_Workflow where archivename=?", name).get(0);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TestWebApp.start();
        createTables();
    }

    @Test
    public void scheduledRunArchivesOlderRowsOfEveryMappingAndLeavesNewerOnes() {
        // 启动器按 web.xml 的 archiveTaskPeriod 调度了任务
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "ArchiveTaskSchedule".equals(t.getName())));

        String name = UUID.randomUUID().toString();
        String oldId = UUID.randomUUID().toString(), newId = UUID.randomUUID().toString();
        String subId = UUID.randomUUID().toString(), noFlagId = UUID.randomUUID().toString();
        // 排在前面且失败的映射(逻辑归档但表中无 RECYCLE 字段)不应挡住后面的映射
        String failingId = "!" + UUID.randomUUID();
        sql(null, "insert into TV_HORIZON_Workflow (id,archivename,sourcetable,desttable,apptabletype,intervalnum,"
                + "columnname,archivetype,attachment,opinion,flowrecord) values (?,?,'T_ARC_NOFLAG','','0','1','created','0','0','0','0')",
                failingId, name + "-noflag");
        sql(null, "insert into T_ARC_NOFLAG values (?,'2000-01-01 00:00:00')", noFlagId);
        // With an interval of "1" on column created, the 2000 row is past the cutoff and the row
        // stamped now() is not. Archive type "0" is the logical kind, as ArchiveActionTest checks.
        String mapId = newMapping(name, "T_ARC_SCHED", "1", "0");
        sql(null, "insert into T_ARC_SCHED values (?,'2000-01-01 00:00:00','1')", oldId);
        sql(null, "insert into T_ARC_SCHED values (?,?,'1')", newId, now());
        sql(null, "insert into T_ARC_SUB values (?,?,'sub')", subId, oldId);
        try {
            // Returns false because the T_ARC_NOFLAG mapping fails. The assertions below check
            // that the later mapping still ran.
            assertFalse(new ArchiveTaskSchedule().execute(null));

            // A logical archive marks the source row RECYCLE '2' and keeps it, while copying it
            // and its sub-row to the archive database.
            assertEquals(List.of("2"), column(null, "select RECYCLE from T_ARC_SCHED where id=?", oldId));
            assertEquals(List.of("1"), column(null, "select RECYCLE from T_ARC_SCHED where id=?", newId));
            assertEquals(List.of(oldId), column("Archive", "select id from T_ARC_SCHED where id in (?,?)", oldId, newId));
            assertEquals(List.of(subId), column("Archive", "select id from T_ARC_SUB where main_id=?", oldId));
        } finally {
            // Runs even after a failed assertion, so no rows are left behind for other tests.
            assertTrue(MappingUtil.delMappingById(new String[] { mapId, failingId }));
            for (String db : new String[] { null, "Archive" }) {
                sql(db, "delete from T_ARC_SCHED where id in (?,?)", oldId, newId);
                sql(db, "delete from T_ARC_SUB where id=?", subId);
            }
            sql(null, "delete from T_ARC_NOFLAG where id=?", noFlagId);
            sql(null, "delete from TV_HORIZON_LOG where archivename=?", name);
        }
    }
}
