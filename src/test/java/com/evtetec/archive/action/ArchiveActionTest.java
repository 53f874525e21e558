/*
 * Tests the archiveTable action over HTTP for a logical and a physical mapping, and its error
 * replies. For each kind it creates a mapping, inserts three current rows and a sub-row, and
 * archives two rows by id. It then checks the archive database, the source table, the sub-table
 * and the archive log. The finally block removes everything so the loop's second pass and later
 * tests start clean.
 */
package com.evtetec.archive.action;

import static com.evtetec.archive.ArchiveTaskScheduleTest.column;
import static com.evtetec.archive.ArchiveTaskScheduleTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.archive.ArchiveTaskScheduleTest;
import com.evtetec.archive.MappingUtil;

public class ArchiveActionTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestWebApp.start();
        ArchiveTaskScheduleTest.createTables();
    }

    @Test
    public void archiveTableLogicallyAndPhysically() throws Exception {
        for (String[] c : new String[][] { { "T_ARC_LOGIC", "0" }, { "T_ARC_PHYS", "1" } }) {
            String table = c[0], name = UUID.randomUUID().toString();
            String id1 = UUID.randomUUID().toString(), id2 = UUID.randomUUID().toString();
            String other = UUID.randomUUID().toString(), subId = UUID.randomUUID().toString();
            // With 1200 months, no row stamped now() is old enough for the scheduled task, so only
            // the posted ids move.
            String mapId = ArchiveTaskScheduleTest.newMapping(name, table, "1200", c[1]);
            for (String id : new String[] { id1, id2, other }) {
                sql(null, "insert into " + table + " values (?,?,'1')", id, ArchiveTaskScheduleTest.now());
            }
            sql(null, "insert into T_ARC_SUB values (?,?,'sub')", subId, id1);
            try {
                TestWebApp.Response r = TestWebApp.post("/archive/archiveTable.action",
                        "idsList=" + id1 + "|" + id2 + "&tablename=" + table);
                assertTrue(r.text(), r.text().contains("归档成功！"));

                String in = "select id from " + table + " where id in (?,?,?) order by id";
                // Sorted because the query orders by id and the UUIDs are random.
                assertEquals(List.of(id1, id2).stream().sorted().toList(), column("Archive", in, id1, id2, other));
                assertEquals(List.of(subId), column("Archive", "select id from T_ARC_SUB where main_id=?", id1));
                if (c[1].equals("0")) {
                    assertEquals(List.of("2", "2", "1"), column(null,
                            "select RECYCLE from " + table + " where id in (?,?,?) order by id=?, id", id1, id2, other, other));
                    assertEquals(List.of(subId), column(null, "select id from T_ARC_SUB where id=?", subId));
                } else {
                    // A physical archive deletes the posted rows and their sub-row from the source
                    // database.
                    assertEquals(List.of(other), column(null, in, id1, id2, other));
                    assertEquals(List.of(), column(null, "select id from T_ARC_SUB where id=?", subId));
                }
                // Two archived ids are logged as the text "2条记录".
                assertEquals(List.of("2条记录"), column(null, "select archiveamount from TV_HORIZON_LOG where archivename=?", name));
            } finally {
                assertTrue(MappingUtil.delMappingById(new String[] { mapId }));
                for (String db : new String[] { null, "Archive" }) {
                    sql(db, "delete from " + table + " where id in (?,?,?)", id1, id2, other);
                    sql(db, "delete from T_ARC_SUB where id=?", subId);
                }
                sql(null, "delete from TV_HORIZON_LOG where archivename=?", name);
            }
        }
    }

    @Test
    public void unknownOrUnmappedTableGivesError() throws Exception {
        // A table absent from the database is reported by name. T_ARC_SUB exists but has no
        // mapping, so it gets the general failure instead.
        TestWebApp.Response r = TestWebApp.post("/archive/archiveTable.action", "idsList=x&tablename=T_ARC_NONE");
        assertTrue(r.text(), r.text().contains("业务表不存在：T_ARC_NONE"));
        r = TestWebApp.post("/archive/archiveTable.action", "idsList=x&tablename=T_ARC_SUB");
        assertTrue(r.text(), r.text().contains("归档失败！"));
    }
}
